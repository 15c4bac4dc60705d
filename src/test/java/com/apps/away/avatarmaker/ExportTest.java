/*
 * Exercises the three export buttons on a red-haired avatar and checks each output image, plus the
 * guard that allows only one export at a time. Each test shares the same setup, and idles after a
 * click so the export's background work and its toast complete.
 */
package com.apps.away.avatarmaker;

import static com.apps.away.avatarmaker.AppRunner.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * Save to gallery, share and set as wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    MainActivity activity;

    @Before
    public void pickAndColour() {
        activity = AppRunner.start();
        AppRunner.pick(activity, 3, 0);
        ColorTest.colourRed(activity, 4);
        // what the render thread does on a device: the avatar's layers are on screen
        AppRunner.render(activity.getAvatarView());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    String string(int id) {
        return activity.getString(id);
    }

    /** The exported avatar: red hair over the face, no checkerboard. */
    static void assertAvatar(Bitmap image, int size) {
        // Exports match the on-screen avatar's width, so part coordinates scale as they do for
        // render.
        assertEquals(size, image.getWidth());
        assertEquals(ColorTest.RED, at(image, 80, 200));
        assertEquals(PartsTest.FACE_0, at(image, 256, 300));
        // A corner of the part image stays transparent in the export.
        assertEquals(0, at(image, 5, 5));
    }

    @Test
    public void saveWritesThePictureAndRegistersIt() {
        click(R.id.saveButton);
        // The start toast appears at once on the click, before any idle.
        assertTrue(ShadowToast.showedToast(string(R.string.saving_started)));
        AppRunner.idle();
        assertEquals(string(R.string.saved_in) + "Avatar Maker", ShadowToast.getTextOfLatestToast());
        // The file lands under Pictures/Avatar Maker on external storage, the folder the toast
        // names.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Avatar Maker").listFiles();
        assertEquals(1, saved.length);
        // The name is Avatar-, two numbers and .png; the second number may carry a minus sign.
        assertTrue(saved[0].getName().matches("Avatar-\\d+--?\\d+\\.png"));
        assertAvatar(BitmapFactory.decodeFile(saved[0].getPath()), activity.getAvatarView().getWidth());
        // The file's path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void shareStartsAChooserForTheWrittenFile() {
        click(R.id.shareButton);
        AppRunner.idle();
        // Share wraps its intent in a chooser; the inner intent carries a content URI from the
        // app's FileProvider.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.apps.away.avatarmaker.fileprovider", uri.getAuthority());
        // The URI's last segment names a file in the cache's images folder.
        File file = new File(activity.getCacheDir(), "images/" + uri.getLastPathSegment());
        assertTrue(file.getName().matches("Temp-Avatar--?\\d+-\\d+\\.png"));
        assertAvatar(BitmapFactory.decodeFile(file.getPath()), activity.getAvatarView().getWidth());
    }

    @Test
    public void wallpaperIsSetToTheAvatar() {
        click(R.id.wallpaperButton);
        AppRunner.idle();
        assertEquals(string(R.string.wallpaper_updated), ShadowToast.getTextOfLatestToast());
        // The system wallpaper holds the avatar at the view's width.
        assertAvatar(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM),
                activity.getAvatarView().getWidth());
    }

    @Test
    public void oneExportAtATimeAndSaveFailureToast() throws IOException {
        // a file where the folder should be makes the save fail
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Avatar Maker");
        // mkdirs makes Pictures, and createNewFile puts a plain file where the Avatar Maker folder
        // would go.
        assertTrue(folder.getParentFile().mkdirs() && folder.createNewFile());
        click(R.id.saveButton);
        // A second export while the first is running is refused with a toast.
        click(R.id.shareButton);
        assertEquals(string(R.string.already_saving), ShadowToast.getTextOfLatestToast());
        AppRunner.idle();
        assertEquals(string(R.string.saved_error), ShadowToast.getTextOfLatestToast());
        // The refused share never ran, so no chooser was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once the failed save has finished, share runs normally.
        click(R.id.shareButton);
        AppRunner.idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
