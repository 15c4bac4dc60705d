/*
 * Checks the colour pages by touching the picker's views directly: a touch on the
 * saturation-brightness square, hue bar or alpha bar recolours only the layers that page controls,
 * and swatches either reapply a used colour or reset. The static helpers are shared with
 * AutoSaveTest, ExportTest and PartsTest.
 */
package com.apps.away.avatarmaker;

import static com.apps.away.avatarmaker.AppRunner.at;
import static com.apps.away.avatarmaker.AppRunner.pick;
import static com.apps.away.avatarmaker.AppRunner.render;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.apps.away.avatarmaker.views.AvatarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The colour picker recolours the avatar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorTest {
    static final int RED = 0xFFFF0000, CYAN = 0xFF00FFFF;

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is dispatched, with equal down and event times, then the looper idles
        // so the change reaches the avatar.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        AppRunner.idle();
    }

    /** Opens the colour tab and touches full saturation and brightness: red, from the start. */
    static void colourRed(MainActivity activity, int tab) {
        View square = AppRunner.page(activity, tab).findViewById(R.id.ambilwarna_viewSatBri);
        touch(square, square.getWidth(), 0);
    }

    static void tapSwatch(View page, int position) {
        ListView swatches = (ListView) page.findViewById(R.id.colorsListView);
        swatches.performItemClick(swatches.getChildAt(position), position, position);
        AppRunner.idle();
    }

    static int topMargin(View page, int id) {
        return ((RelativeLayout.LayoutParams) page.findViewById(id).getLayoutParams()).topMargin;
    }

    @Test
    public void pickerColoursTheTaggedLayersAndSwatchesReapplyOrReset() {
        MainActivity activity = AppRunner.start();
        AvatarView avatar = activity.getAvatarView();
        pick(activity, 3, 0);
        View hair = AppRunner.page(activity, 4);
        View square = hair.findViewById(R.id.ambilwarna_viewSatBri);
        View hue = hair.findViewById(R.id.ambilwarna_viewHue);
        View alpha = hair.findViewById(R.id.ambilwarna_alphaCheckered);

        // touches outside are clamped: right and top are full saturation and brightness
        touch(square, square.getWidth() + 40, -40);
        Bitmap drawn = render(avatar);
        assertEquals(RED, at(drawn, 80, 200));
        // The front hair's own pixel there is 0xFFF0FFF0, as PartsTest reads it; tinted red, only
        // its red channel F0 is left.
        assertEquals(0xFFF00000, at(drawn, 256, 100));
        // The face is outside the hair page's layers and keeps its own colour.
        assertEquals(PartsTest.FACE_0, at(drawn, 256, 300));
        // The square's overlay gradient starts from the picked colour.
        assertEquals(RED, ((GradientDrawable) hair.findViewById(R.id.ambilwarna_overlay).getBackground()).getColors()[0]);

        // Halfway down the hue bar is hue 180, which is cyan.
        touch(hue, 5, hue.getHeight() / 2f);
        assertEquals(CYAN, at(render(avatar), 80, 200));
        int cursorHeight = hair.findViewById(R.id.ambilwarna_cursor).getHeight();
        // The tolerance of 1 absorbs the integer halving of the heights.
        assertEquals(hue.getTop() + hue.getHeight() / 2 - cursorHeight / 2 - 8, topMargin(hair, R.id.ambilwarna_cursor), 1);

        // Past the bottom clamps to full transparency, so the hair pixel reads 0.
        touch(alpha, 5, alpha.getHeight() + 40);
        assertEquals(0, at(render(avatar), 80, 200));
        assertEquals(alpha.getHeight() - cursorHeight / 2, topMargin(hair, R.id.ambilwarna_alphaCursor), 1);
        // Past the top clamps back to opaque, and the hue stays cyan.
        touch(alpha, 5, -40);
        assertEquals(CYAN, at(render(avatar), 80, 200));

        // The face turns red, so its page lists the reset swatch plus both colours in use.
        colourRed(activity, 1);
        View face = AppRunner.page(activity, 1);
        ListView swatches = (ListView) face.findViewById(R.id.colorsListView);
        assertEquals(3, swatches.getAdapter().getCount());
        // The order of the two used colours is not fixed, so cyan's row is looked up.
        int cyanAt = swatches.getAdapter().getItem(1).equals(CYAN) ? 1 : 2;
        tapSwatch(face, cyanAt);
        // Tinted cyan, the face pixel is 0xFF00FFFF & 0xFFFFE0B0 = 0xFF00E0B0: the face's green
        // and blue with no red.
        assertEquals(CYAN & PartsTest.FACE_0, at(render(avatar), 256, 300));
        // With the face now cyan, red is no longer listed.
        assertEquals(2, swatches.getAdapter().getCount());
        // Swatch 0 resets the face only; the hair keeps cyan.
        tapSwatch(face, 0);
        assertEquals(PartsTest.FACE_0, at(render(avatar), 256, 300));
        assertEquals(CYAN, at(render(avatar), 80, 200));
    }

    @Test
    public void hueTouchedPastTheBottomDoesNotWrapToTheTop() {
        View page = AppRunner.page(AppRunner.start(), 1);
        View hue = page.findViewById(R.id.ambilwarna_viewHue);
        touch(hue, 5, -40);
        int top = topMargin(page, R.id.ambilwarna_cursor);
        touch(hue, 5, hue.getHeight() + 40);
        // Top to bottom moves the cursor by the bar's full height; a wrap to the top would make
        // the difference near 0.
        assertEquals(hue.getHeight(), topMargin(page, R.id.ambilwarna_cursor) - top, 1);
    }
}
