/*
 * Maps a vertical touch on the hue bar to a hue, then updates the saturation/brightness square,
 * the hue cursor, the current color and the overlay to match.
 */
package com.apps.away.avatarmaker.fragments;

import android.view.MotionEvent;
import android.view.View;

class ColorHueTouchListener implements View.OnTouchListener {
    final ColorPickerFragment fragment;

    ColorHueTouchListener(ColorPickerFragment colorFragment) {
        fragment = colorFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP) {

            float y = event.getY();

            if (y < 0.f) y = 0.f;
            if (y > fragment.hueView.getMeasuredHeight())  y = fragment.hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.

            // The top edge gives 360, which is turned into 0 below, and hue falls toward 0 at the
            // bottom; with a 360 px bar, y = 90 gives hue 270.
            float hue = 360.f - 360.f / fragment.hueView.getMeasuredHeight() * y;
            if (hue == 360.f) hue = 0.f;
            fragment.setHue(hue);

            // update view
            fragment.satBriView.setHue(fragment.getHue());
            fragment.layoutHueCursor();
            fragment.setCurrentColor(fragment.getColorWithAlpha());
            fragment.updateOverlay();

            // Returning true claims the gesture so that move events keep arriving.
            return true;
        }
        return false;
    }
}
