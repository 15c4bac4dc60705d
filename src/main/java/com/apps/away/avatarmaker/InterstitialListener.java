/*
 * Requests a fresh interstitial each time the shown one closes, so showInterstitial can find a
 * loaded ad next time.
 */
package com.apps.away.avatarmaker;

import com.google.android.gms.ads.AdListener;

class InterstitialListener extends AdListener {
    final MainActivity activity;

    InterstitialListener(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.requestInterstitial();
    }
}
