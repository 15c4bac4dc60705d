// Stand-in for Google's ad SDK (not served, no ad network here): only the members the app calls.
package com.google.android.gms.ads;

/**
 * A banner size in dp.
 */
public final class AdSize {
    /**
     * The ready size a tablet in portrait gets.
     */
    public static final AdSize g = new AdSize(728, 90);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
