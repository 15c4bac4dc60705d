/*
 * Wraps one bitmap as a cache value whose size is its byte count in whole kilobytes, e.g. 3000
 * bytes counts as 2.
 */
package com.apps.away.avatarmaker.cache;

import android.graphics.Bitmap;

import com.apps.away.avatarmaker.core.BitmapSizes;

public class BitmapEntry implements Sizeable {
    private Bitmap bitmap;

    public BitmapEntry(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int size() {
        return BitmapSizes.getByteCount(bitmap) / 1024;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
