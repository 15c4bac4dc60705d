/*
 * Backs a ViewPager with fragments that are built beforehand and passed in as a list, alongside an
 * array of tab ids. Both are indexed by position, and getCount uses tabIds, so items must hold at
 * least as many fragments as there are tab ids.
 */
package com.apps.away.avatarmaker.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.apps.away.avatarmaker.MainActivity;
import com.apps.away.avatarmaker.fragments.BaseFragment;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    private int[] tabIds;
    private BaseFragment[] fragments;
    private MainActivity activity;

    public TabsPagerAdapter(FragmentManager fm, MainActivity context, int[] tabIds, ArrayList items) {
        super(fm);
        this.tabIds = tabIds;
        fragments = (BaseFragment[])items.toArray(new BaseFragment[items.size()]);
        activity = context;
    }

    @Override
    public Fragment getItem(int index) {
        // The title is only looked up and printed; the returned fragment comes straight from the
        // array.
        String name = activity.getTabTitle(index);
        System.out.println(name);
        return fragments[index];
    }

    public int getTabId(int position) {
        return tabIds[position];
    }

    @Override
    public int getCount() {
        return tabIds.length;
    }
}
