/*
 * Loads avatar part images from the app's assets, scales each to an avatarSize square and trims it
 * to the square around its visible pixels. getPartBitmap drives this. On a cache miss it measures
 * the asset with loadAsset and computeCropBounds, then reloads only that square through
 * loadPartBitmap. A part with more than one sibling gets one shared square for all siblings, which
 * are drawn in sorted order by drawOnto. A BitmapMemoryCache must be registered in ServiceRegistry
 * first. Load failures are printed and give null.
 */
package com.apps.away.avatarmaker.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import com.apps.away.avatarmaker.cache.BitmapEntry;
import com.apps.away.avatarmaker.cache.BitmapMemoryCache;
import ru.valdabex.avatars.parts.AvatarPart;

public class AvatarBitmaps {

    /**
     * Side of every returned bitmap in pixels; crop values live in this space and loadPartBitmap
     * rescales them to asset pixels.
     */
    private static int avatarSize = 256;
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        // A sample size of 1 keeps region decodes at the asset's full resolution before the later
        // scale to avatarSize.
        decodeOptions.inSampleSize = 1;
    }

    /**
     * Rounds the actual-to-requested ratio on each axis and keeps the smaller, so neither side
     * shrinks far below the request; 1024x768 against 256x256 gives ratios 4 and 3 and returns 3,
     * and an image within the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Draws avatarPart at the top left of bg and returns bg itself, changed in place; a null or
     * recycled part is skipped, and with recycleAvatar false, as getPartBitmap passes, any error
     * is printed and bg comes back as it was.
     */
    public static Bitmap drawOnto(Bitmap bg, Bitmap avatarPart, boolean recycleAvatar) {
        try {
            try {
                System.gc();
                Canvas canvas = new Canvas(bg);

                if (avatarPart != null && !avatarPart.isRecycled()) {
                    canvas.drawBitmap(avatarPart, 0, 0, null);
                }
            } catch (Exception | OutOfMemoryError e) {
                if (e != null) {
                    e.printStackTrace();
                }
                if (recycleAvatar) {
                    drawOnto(bg, avatarPart, true);
                }
            }
        } catch (Throwable ignored) {
            // anything thrown while handling the failure is ignored
        }
        return bg;
    }

    public static Bitmap decodeSampled(InputStream is, Context context, String fileName, int reqWidth, int reqHeight) {
        Bitmap ret = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills only outWidth and outHeight and returns no bitmap, but it consumes
        // the stream, so the real decode must start over.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        try {
            try {
                // re-read the stream, or reopen the asset when it can't be reset
                if (is.markSupported()) {
                    is.reset();
                    ret = BitmapFactory.decodeStream(is, null, options);
                } else {
                    ret = BitmapFactory.decodeStream(context.getAssets().open(fileName), null, options);
                }
            } catch (IOException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
            // any other failure leaves the result null
        }

        return ret;
    }

    /**
     * Decodes the whole asset near avatarSize, then stretches it exactly to a square without
     * filtering or keeping the aspect ratio; a null decode makes the scale call throw, which is
     * caught, so null is returned, and the stream is closed in every case.
     */
    private static Bitmap loadAsset(String avatarPathString, Context context) {
        Bitmap ret = null;
        InputStream is = null;

        try {
            is = context.getAssets().open(avatarPathString);
            ret = decodeSampled(is, context, avatarPathString, avatarSize, avatarSize);
            System.out.println("Loaded: " + ret);
            ret = Bitmap.createScaledBitmap(ret, avatarSize, avatarSize, false);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * crop is left, top and side in avatarSize coordinates, with side 0 meaning no crop; scale is
     * asset width over avatarSize, so a 1024-wide asset gives scale 4 and crop {32, 16, 64}
     * becomes Rect(128, 64, 384, 320), with the width factor used on both axes.
     */
    private static Bitmap loadPartBitmap(String avatarPathString, int[] crop, Context context) {
        System.out.println("start loadBitmap " + avatarPathString);
        Bitmap part = null;
        float scale = 1;
        InputStream is = null;

        try {
            is = context.getAssets().open(avatarPathString);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            // An asset narrower than avatarSize gives a scale below 1.
            scale = (float) options.outWidth / avatarSize;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            // A null crop, or a null stream from a failed open, throws here or in decodeSampled;
            // the catch below turns that into a null result.
            if (crop[2] == 0) {
                // not cropped version, just load the asset
                part = decodeSampled(is, context, avatarPathString, avatarSize, avatarSize);
                part = Bitmap.createScaledBitmap(part, avatarSize, avatarSize, false);
            } else {
                // decode only the cropped region
                try (InputStream region = context.getAssets().open(avatarPathString)) {
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(region, false);
                    part = decoder.decodeRegion(new Rect((int) (crop[0] * scale), (int) (crop[1] * scale),
                            (int) ((crop[0] + crop[2]) * scale), (int) ((crop[1] + crop[2]) * scale)), decodeOptions);
                    decoder.recycle();
                }
                part = Bitmap.createScaledBitmap(part, avatarSize, avatarSize, false);
            }

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return part;
    }

    /**
     * Cached under "little_" plus the file name. Only single-part results that loaded are
     * stored; sibling composites are rebuilt on every call. A recycled cached bitmap forces a
     * reload.
     */
    public static Bitmap getPartBitmap(AvatarPart avatarPart, Context context) {
        Bitmap ret;
        int[] crop = new int[3];
        String avatarPathString = avatarPart.getFileName();
        String cacheFileName = "little_" + avatarPathString;
        // Get returns null unless a BitmapMemoryCache was put in ServiceRegistry, so one must be
        // registered before the first call.
        BitmapMemoryCache bitmapCache = ServiceRegistry.get(BitmapMemoryCache.class);

        BitmapEntry entry = null;
        if (bitmapCache.get(cacheFileName) != null) {
            entry = (BitmapEntry) bitmapCache.get(cacheFileName);
        }
        // for siblings only, crop is like a union of all
        if (entry == null || entry.getBitmap().isRecycled()) {

            if (avatarPart.getSiblings().length > 1) {
                // load all siblings in memory, draw the pair
                crop[0] = avatarSize;
                crop[1] = avatarSize;
                crop[2] = 0;

                AvatarPart[] siblings = avatarPart.getSiblings();
                for (AvatarPart sibling : siblings) {
                    Bitmap one = loadAsset(sibling.getFileName(), context);
                    // Each sibling widens the shared crop: the smallest left and top, and the
                    // largest size. One that failed to load leaves it as it is.
                    if (one != null) crop = computeCropBounds(one, crop[0], crop[1], crop[2]);
                }

                ret = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);

                AvatarPart[] siblingsSorted = avatarPart.getSiblings();
                // Sorting by natural order fixes the layering, since each later piece is drawn
                // over the earlier ones.
                Arrays.sort(siblingsSorted);

                for (AvatarPart sibling : siblingsSorted) {
                    Bitmap piece = loadPartBitmap(sibling.getFileName(), crop, context);
                    ret = drawOnto(ret, piece, false);
                }
            } else {
                // load quickly  lo res version
                crop[0] = avatarSize;
                crop[1] = avatarSize;
                crop[2] = 0;

                Bitmap original = loadAsset(avatarPathString, context);

                System.out.println(avatarPathString + " bitmap loaded");

                // loadAsset output is already avatarSize, matching loadPartBitmap's crop space; a
                // failed load gives a null crop, so nothing is cached.
                crop = computeCropBounds(original, crop[0], crop[1], crop[2]);
                ret = loadPartBitmap(avatarPathString, crop, context);
                if (ret != null) bitmapCache.put(cacheFileName, new BitmapEntry(ret));
            }
        } else {
            // cached bitmap is still usable
            ret = entry.getBitmap();
        }

        return ret;
    }

    /**
     * Returns {left, top, side} of a square covering every pixel with nonzero alpha, grown when
     * small and shifted to stay inside the bitmap, then merged field by field with the given
     * bounds; a null bitmap gives null.
     */
    static int[] computeCropBounds(Bitmap bm, int cropX, int cropY, int cropSize) {
        int[] ret;

        if (bm == null) {
            ret = null;
        } else {
            int left = bm.getWidth();  // deliberately wrong so first pixel sets it
            int right = -1;
            int top = bm.getHeight();
            int bottom = -1;

            for (int y = 0; y < bm.getHeight(); y++) {
                for (int x = 0; x < bm.getWidth(); x++) {
                    int color = bm.getPixel(x, y);
                    int alpha = ((color >> 24) & 0xff);
                    if (alpha > 0) {
                        left = x < left ? x : left;
                        right = x > right ? x : right;
                        top = y < top ? y : top;
                        bottom = y > bottom ? y : bottom;
                    }
                }
            }

            // Span left-right or top-bottom
            int size = (right - left) > (bottom - top) ? (right - left) : (bottom - top);

            // With avatarSize 256 the threshold is 16: a span of 10 gives adjust (256 - 10) / 16 =
            // 15, so the side becomes 40 and left and top each drop by 15.
            if (size < avatarSize / 16) {
                // Area too small, widen it on every side
                int adjust = ((avatarSize - size) / 16);
                size = size + adjust * 2;
                left = left - adjust;
                top = top - adjust;
            }

            // Extend it as a square from the top left
            if (left < 0) {
                size = size - left;
                top = top - left;
                left = 0;
            }
            if (top < 0) {
                size = size - top;
                left = left - top;
                top = 0;
            }
            // For a 256-wide bitmap, left 230 with side 40 shifts back by 14 to 216, so the square
            // ends at the edge; an exact fit shifts by 0.
            if (left + size >= bm.getWidth()) {
                // over scrolled
                left = left - ((left + size) - bm.getWidth());
            }
            if (top + size >= bm.getHeight()) {
                // over scrolled
                top = top - ((top + size) - bm.getHeight());
            }

            // A side larger than the bitmap can leave the origin below 0 after the shifts, so it
            // is clamped while the side is kept.
            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }

            // merge with the bounds passed in
            ret = new int[]{(left < cropX ? left : cropX),
                    (top < cropY ? top : cropY),
                    (size > cropSize ? size : cropSize)};
        }

        return ret;
    }
}
