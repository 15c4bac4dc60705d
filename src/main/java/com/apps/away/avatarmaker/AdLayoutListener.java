package com.apps.away.avatarmaker;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

// Sizes the banner ad to the width of its container once the container has been laid out
class AdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;

    AdLayoutListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // For old API removeGlobalOnLayoutListener is applied
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Removed before anything else, so this runs only once. A zero width at that moment
            // means no banner is added.
            activity.adContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            activity.adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        // Measured container width
        float adWidth = activity.adContainer.getMeasuredWidth();

        // Make a banner ad the same width as the container
        if(adWidth > 0 && activity.adView == null) {

            // AdSize takes dp, so pixels are divided by density: 1080 px at density 3.0 gives a
            // 360 x 50 dp banner.
            int width = (int) (adWidth / activity.getResources().getDisplayMetrics().density);
            AdSize adSize = new AdSize(width, 50);

            // The null check above keeps a second banner from being added to the container.
            activity.adView = new AdView(activity);
            activity.adContainer.addView(activity.adView);

            activity.adView.setAdSize(adSize);

            String adID = activity.getResources().getString(R.string.add_id);

            AdRequest adRequest = new AdRequest.Builder().build();
            activity.adView.setAdUnitId(adID);
            activity.adView.loadAd(adRequest);
        }
    }
}
