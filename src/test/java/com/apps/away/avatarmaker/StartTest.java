/*
 * Builds a full-window screenshot the way a device composes one, then checks the start state. The
 * surface callbacks a device would deliver are fired by hand, and the avatar is drawn into its own
 * bitmap until its tiles are ready. The window is layered as background, then surface, then views,
 * and the callbacks are torn down before the file is written.
 */
package com.apps.away.avatarmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;

import com.apps.away.avatarmaker.views.AvatarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the app in Robolectric, with the surface callbacks a device makes, and a
 * screenshot of its window written to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startShowsTabsPreviewsAndDefaultAvatar() throws Exception {
        MainActivity activity = AppRunner.start();
        AvatarView avatar = activity.getAvatarView();
        SurfaceHolder holder = avatar.getHolder();
        // Each registered callback is told the surface was created and then changed to the view's
        // size, the order a device reports them.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, avatar.getWidth(), avatar.getHeight());
        }
        // A device shows the surface between the window's background and its views.
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        Drawable background = window.getBackground();
        background.draw(canvas);
        int[] at = new int[2];
        avatar.getLocationInWindow(at);
        Bitmap surface = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        // draw is called with true here, unlike the false of AppRunner.render, and retried until
        // it reports the tiles drawn.
        while (!avatar.draw(true, new Canvas(surface))) {
            AppRunner.idle();
        }
        canvas.drawBitmap(surface, at[0], at[1], null);
        // The background is removed while the views draw, or it would paint over the surface; it
        // is put back afterwards.
        window.setBackground(null);
        window.draw(canvas);
        window.setBackground(background);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // The path is relative to the working directory, so the target folder must already exist.
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot written to " + file);

        // The pager adapter holds five tabs.
        assertEquals(5, activity.adapter.getCount());
        assertEquals("[face_0.png]", avatar.getCurrentAvatarList().toString());
        GridView grid = (GridView) activity.findViewById(R.id.gridListView);
        // The first grid found is the face page's, with two previews.
        assertEquals(2, grid.getChildCount());
        assertTrue(((android.widget.ImageView) grid.getChildAt(1)).getDrawable() != null);
        // the face layer's colour in the middle of the avatar
        assertEquals(0xFFFFE0B0, screen.getPixel(at[0] + avatar.getWidth() / 2, at[1] + avatar.getHeight() / 2));
    }
}
