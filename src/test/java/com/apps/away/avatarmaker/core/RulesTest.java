/*
 * Exercises the sample-size, crop and part-preview helpers of AvatarBitmaps and the bookkeeping of
 * IntIdIndex under Robolectric's native graphics, so drawn bitmaps hold real pixels. Crop results
 * read as {left, top, side} of a square, and the palette test checks that only ids still held by
 * some key are listed.
 */
package com.apps.away.avatarmaker.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import ru.valdabex.avatars.parts.AvatarPart;

/**
 * The preview arithmetic of AvatarBitmaps and the colour palette of IntIdIndex.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /**
     * Only outWidth and outHeight are set, as a bounds-only decode leaves them, against a 256-px
     * target.
     */
    static int sampleSize(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return AvatarBitmaps.calculateInSampleSize(options, 256, 256);
    }

    @Test
    public void sampleSizeIsTheSmallerRoundedRatio() {
        // For 1000 by 600 the ratios are about 3.9 and 2.3, and the smaller gives 2, whichever
        // side is the longer.
        assertEquals(1, sampleSize(256, 200));
        assertEquals(2, sampleSize(1000, 600));
        assertEquals(2, sampleSize(600, 1000));
        assertEquals(4, sampleSize(1024, 1024));
    }

    /** A 256-px image with an opaque box from (left, top) to (right, bottom), inclusive. */
    static Bitmap box(int left, int top, int right, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(0xFF000000);
        // drawRect takes right and bottom as exclusive, so one is added to make the given corners
        // inclusive.
        new Canvas(bitmap).drawRect(left, top, right + 1, bottom + 1, paint);
        return bitmap;
    }

    static int[] crop(Bitmap bitmap) {
        return AvatarBitmaps.computeCropBounds(bitmap, 256, 256, 0);
    }

    @Test
    public void cropIsASquareAroundTheDrawnArea() {
        // The first box spans 100 across and 50 down, so the side follows the wider extent. A side
        // of 10 is widened by (256 - 10) / 16 = 15 each way, giving 85 and 40. In the corner that
        // start would be -13, so it becomes 0 and the side grows by 13 to 53. A side of 55 from
        // 220 would end past 256, so the top moves to 256 - 55 = 201.
        assertArrayEquals(new int[] {20, 30, 100}, crop(box(20, 30, 120, 80)));
        // too small: widened by (256 - size) / 16 on every side
        assertArrayEquals(new int[] {85, 85, 40}, crop(box(100, 100, 110, 105)));
        // widened past the top left: grown by the overhang from the corner
        assertArrayEquals(new int[] {0, 0, 53}, crop(box(2, 2, 12, 12)));
        // past the bottom edge: slid back up
        assertArrayEquals(new int[] {200, 201, 55}, crop(box(200, 220, 255, 255)));
        // merged with the bounds passed in
        assertArrayEquals(new int[] {10, 30, 150}, AvatarBitmaps.computeCropBounds(box(20, 30, 120, 80), 10, 40, 150));
        assertNull(AvatarBitmaps.computeCropBounds(null, 256, 256, 0));
    }

    @Test
    public void previewsOfPartsThatFailToLoad() {
        Context context = RuntimeEnvironment.getApplication();
        AvatarPart group = new AvatarPart();
        group.addPart(new AvatarPart("missing", 0, 0, "face", false, false));
        group.addPart(new AvatarPart("face", 0, 1, "face", false, false));
        // The group's preview leaves out the part that fails to load and shows the face part's
        // pixel at the centre.
        assertEquals(0xFFFFE0B0, AvatarBitmaps.getPartBitmap(group, context).getPixel(128, 128));
        AvatarPart missing = new AvatarPart("missing", 1, 0, "missing", false, false);
        assertNull(AvatarBitmaps.getPartBitmap(missing, context));
        // Asking a second time checks that a failed load still gives null on the next call.
        assertNull(AvatarBitmaps.getPartBitmap(missing, context));
    }

    static Integer[] ids(IntIdIndex index) {
        Integer[] ids = new Integer[index.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = index.idAt(i);
        }
        Arrays.sort(ids);
        return ids;
    }

    @Test
    public void paletteKeepsDistinctColoursInUse() {
        IntIdIndex palette = new IntIdIndex();
        palette.put("hair", 5);
        palette.put("face", 5);
        palette.put("eyes", 7);
        assertArrayEquals(new Integer[] {5, 7}, ids(palette));
        // With no key left on 7, that id drops from the palette.
        palette.put("eyes", 5);
        assertArrayEquals(new Integer[] {5}, ids(palette));
        palette.put("hair", -1);
        palette.put("face", 9);
        assertArrayEquals(new Integer[] {5, 9}, ids(palette));
        // After hair is set to -1, no -1 entry is listed, and asking past the two ids gives -1.
        assertEquals(-1, palette.idAt(2));
        palette.clear();
        assertEquals(0, palette.size());
    }
}
