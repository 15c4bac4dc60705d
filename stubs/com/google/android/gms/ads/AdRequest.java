// Stand-in for Google's ad SDK (not served, no ad network here): only the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Marks the request as coming from a test device; the stand-in has nothing to mark.
         */
        public Builder a(boolean testDevice) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
