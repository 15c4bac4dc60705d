// Stand-in for Google's ad SDK (not served, no ad network here): only the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /**
         * A flag the interstitial's request sets; its meaning isn't shown by the calls, and the
         * stand-in keeps nothing.
         */
        public Builder a(boolean flag) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
