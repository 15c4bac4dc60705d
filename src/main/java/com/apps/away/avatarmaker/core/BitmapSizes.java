/*
 * Gives a bitmap's pixel memory in bytes: row bytes times height below API 12, where getByteCount
 * is absent, and a flat 20 for a null bitmap.
 */
package com.apps.away.avatarmaker.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

public class BitmapSizes {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getByteCount(Bitmap bitmap) {
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            } else {
                return bitmap.getByteCount();
            }
        } else {
            return 20;
        }
    }
}
