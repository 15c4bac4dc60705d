/*
 * Maps a touch in the saturation/brightness square to saturation (left 0, right 1) and brightness
 * (top 1, bottom 0), then moves the square's cursor and applies the resulting color and overlay.
 */
package com.apps.away.avatarmaker.fragments;

import android.view.MotionEvent;
import android.view.View;

class ColorSatBriTouchListener implements View.OnTouchListener {
    final ColorPickerFragment fragment;

    ColorSatBriTouchListener(ColorPickerFragment colorFragment) {
        fragment = colorFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP){
            float x = event.getX();
            float y = event.getY();

            // Coordinates are clamped to the square so that both values stay within 0..1 while a
            // drag goes outside it.
            if(x < 0.f) x = 0.f;
            if(x > fragment.satBriView.getMeasuredWidth()) x = fragment.satBriView.getMeasuredWidth();
            if(y < 0.f) y = 0.f;
            if(y > fragment.satBriView.getMeasuredHeight()) y = fragment.satBriView.getMeasuredHeight();

            // In a 200 px square, x = 50 gives saturation 0.25 and y = 150 gives brightness 0.25.
            fragment.setSaturation(1.f / fragment.satBriView.getMeasuredWidth() * x);
            fragment.setBrightness(1.f - (1.f / fragment.satBriView.getMeasuredHeight() * y));

            fragment.layoutSatBriCursor();

            // update view
            fragment.setCurrentColor(fragment.getColorWithAlpha());
            fragment.updateOverlay();
            return true;
        }
        return false;
    }
}
