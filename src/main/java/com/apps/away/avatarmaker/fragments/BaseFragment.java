/*
 * Common base fragment with a selectable flag that subclasses set in their constructors.
 */
package com.apps.away.avatarmaker.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected boolean selectable;

    public BaseFragment() {}
}
