/*
 * Drives the part tabs and checks results both as the sorted list of worn part names and as pixels
 * of a rendered avatar. The colour constants are pixels of the bundled part images, shared with
 * ColorTest and ExportTest, so a changed asset changes those expectations too. Each test starts
 * the app fresh with the default face.
 */
package com.apps.away.avatarmaker;

import static com.apps.away.avatarmaker.AppRunner.at;
import static com.apps.away.avatarmaker.AppRunner.pick;
import static com.apps.away.avatarmaker.AppRunner.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import com.apps.away.avatarmaker.core.IntIdIndex;
import com.apps.away.avatarmaker.core.ServiceRegistry;
import com.apps.away.avatarmaker.views.AvatarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Tabs, part previews, picking parts, reset and random.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {
    static final int FACE_0 = 0xFFFFE0B0, FACE_1 = 0xFFC8E6FF, ACCESSORY_0 = 0xFFFFFF80, ACCESSORY_1 = 0xFFFF9CFF;
    MainActivity activity;
    AvatarView avatar;

    @Before
    public void start() {
        activity = AppRunner.start();
        avatar = activity.getAvatarView();
    }

    /**
     * Sorting makes the result independent of layer order, unlike the avatar's own list.
     */
    String parts() {
        ArrayList<String> names = new ArrayList<>();
        for (Object part : avatar.getCurrentAvatarList()) {
            names.add(part.toString());
        }
        Collections.sort(names);
        return names.toString();
    }

    @Test
    public void tabsSwitchPagesAndShowTheSelectedOne() {
        View strip = activity.findViewById(R.id.tabs);
        // Tapping tab 3 moves the pager as well.
        AppRunner.page(activity, 3);
        assertEquals(3, activity.pager.getCurrentItem());
        // Switching the pager directly must still move the strip's indicator.
        activity.pager.setCurrentItem(1);
        Bitmap drawn = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(drawn));
        // Five equal tabs: on a 1000-px strip each is 200 px wide, so the indicator under tab 1 is
        // sampled at x = 300 on the bottom row.
        int tab = strip.getWidth() / 5;
        int bottom = strip.getHeight() - 1;
        assertEquals(activity.getResources().getColor(R.color.ColorTabsScroll), drawn.getPixel(tab + tab / 2, bottom));
        // The first tab shows no indicator.
        assertEquals(0, drawn.getPixel(tab / 2, bottom));
        // A divider is drawn where the first tab meets the second, halfway up.
        assertEquals(activity.getResources().getColor(R.color.ColorTabsDivider), drawn.getPixel(tab, strip.getHeight() / 2));
    }

    @Test
    public void gridShowsPreviewsAndHighlightsPartsOnTheAvatar() {
        GridView grid = (GridView) AppRunner.page(activity, 3).findViewById(R.id.gridListView);
        // The hair page shows its two previews.
        assertEquals(2, grid.getChildCount());
        // a grouped preview composes both layers, cropped to the drawn area
        Bitmap preview = ((android.graphics.drawable.BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap();
        // Both layers' colours appear in the preview; at (10, 200) the pixel is empty.
        assertEquals(0xFFF0FFF0, preview.getPixel(128, 40));
        assertEquals(0xFFFFFFFF, preview.getPixel(10, 100));
        assertEquals(0, preview.getPixel(10, 200));
        // Previews start with a transparent background and take the button colour once their part
        // is worn.
        assertEquals(0, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
        pick(activity, 3, 0);
        assertEquals(activity.getResources().getColor(R.color.ColorMenuButton_normal), ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void pickingReplacesTogglesStacksAndSwapsGroups() {
        assertEquals(FACE_0, at(render(avatar), 256, 276));
        // The face is never taken off: the second tap on face 1 leaves it worn.
        pick(activity, 0, 1);
        pick(activity, 0, 1);
        assertEquals("[face_1.png]", parts());
        assertEquals(FACE_1, at(render(avatar), 110, 130));

        pick(activity, 2, 0);
        // Accessories stack, so both are drawn side by side.
        pick(activity, 2, 1);
        Bitmap drawn = render(avatar);
        assertEquals(ACCESSORY_0, at(drawn, 160, 240));
        assertEquals(ACCESSORY_1, at(drawn, 340, 240));
        // A second tap on a worn accessory takes it off.
        pick(activity, 2, 0);
        assertEquals("[accessory_1.png, face_1.png]", parts());

        // A hair pick adds both of its layers.
        pick(activity, 3, 0);
        assertEquals("[accessory_1.png, face_1.png, hair_back_0.png, hair_front_0.png]", parts());
        drawn = render(avatar);
        assertEquals(0xFFF0FFF0, at(drawn, 256, 100));
        assertEquals(0xFFFFFFFF, at(drawn, 80, 60));
        assertEquals(FACE_1, at(drawn, 256, 300));
        // Another hair replaces the whole group.
        pick(activity, 3, 1);
        assertEquals("[accessory_1.png, face_1.png, hair_back_1.png, hair_front_1.png]", parts());
        assertEquals(0xFFE0E0E0, at(render(avatar), 256, 100));
        // Tapping the worn hair again removes both of its layers.
        pick(activity, 3, 1);
        assertEquals("[accessory_1.png, face_1.png]", parts());
    }

    @Test
    public void resetAndRandomFromTheOptionsAndContextMenus() {
        ColorTest.colourRed(activity, 1);
        // The tinted face reads RED & FACE_0, which works out to 0xFFFF0000.
        assertEquals(ColorTest.RED & FACE_0, at(render(avatar), 256, 276));
        pick(activity, 2, 0);
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.reset, 0);
        assertEquals("[face_0.png]", parts());
        assertEquals(FACE_0, at(render(avatar), 256, 276));
        // Reset also empties the palette index held in ServiceRegistry.
        assertEquals(0, ServiceRegistry.get(IntIdIndex.class).size());

        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.random, 0);
        String random = parts();
        // Random wears one face, one accessory and one hair whose back and front share a number,
        // which the backreference \1 enforces.
        assertTrue(random, random.matches("\\[accessory_\\d.png, face_\\d.png, hair_back_(\\d).png, hair_front_\\1.png]"));

        // A long click on the avatar offers the same actions as a menu dialog, with Reset first.
        avatar.performLongClick();
        ShadowAlertDialog menu = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Reset", ((android.view.MenuItem) menu.getAdapter().getItem(0)).getTitle());
        menu.clickOnItem(0);
        assertEquals("[face_0.png]", parts());
    }
}
