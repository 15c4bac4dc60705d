/*
 * Supplies the sliding tabs with their indicator and divider colours; every position gets the same
 * two resource colours, read from the activity's resources on each call.
 */
package com.apps.away.avatarmaker;

import com.example.android.common.view.SlidingTabLayout;

class TabColorizer implements SlidingTabLayout.TabColorizer {
    final MainActivity activity;

    TabColorizer(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getIndicatorColor(int position) {
        return activity.getResources().getColor(R.color.ColorTabsScroll);
    }

    @Override
    public int getDividerColor(int position) {
        return activity.getResources().getColor(R.color.ColorTabsDivider);
    }
}
