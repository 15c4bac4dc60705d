/*
 * Positions the color picker's cursors once, after the first layout pass, when the views have
 * measured sizes to place them against. It then unregisters itself so later layouts leave the
 * cursors alone.
 */
package com.apps.away.avatarmaker.fragments;

import android.view.View;
import android.view.ViewTreeObserver;

class ColorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ColorPickerFragment fragment;

    final View rootView;

    ColorLayoutListener(ColorPickerFragment colorPickerFragment, View mainView) {
        rootView = mainView;
        fragment = colorPickerFragment;
    }

    /**
     * The removal method used below is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        fragment.layoutHueCursor();
        if(fragment.showAlpha) fragment.layoutAlphaCursor();
        fragment.layoutSatBriCursor();
        if(fragment.showAlpha) fragment.updateOverlay();
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
