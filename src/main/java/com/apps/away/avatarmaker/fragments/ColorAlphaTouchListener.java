/*
 * Turns vertical touches on the checkered alpha strip into the picker's alpha, from 255 at the top
 * to 0 at the bottom, then moves the alpha cursor and applies the new color.
 */
package com.apps.away.avatarmaker.fragments;

import android.view.MotionEvent;
import android.view.View;

class ColorAlphaTouchListener implements View.OnTouchListener {
    final ColorPickerFragment fragment;

    ColorAlphaTouchListener(ColorPickerFragment colorF) {
        fragment = colorF;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP){
            float y = event.getY();

            if(y < 0.f) y = 0.f;
            if(y > fragment.alphaCheckered.getMeasuredHeight()) y = fragment.alphaCheckered.getMeasuredHeight() - 0.001f;

            // With a 200 px strip, y = 50 gives round(255 - 1.275 * 50) = 191.
            int alpha = Math.round((255.f - 255.f / fragment.alphaCheckered.getMeasuredHeight() * y));
            fragment.setAlpha(alpha);
            fragment.layoutAlphaCursor();

            // update view
            fragment.setCurrentColor(fragment.getColorWithAlpha());
            // Consuming the down event keeps the following move and up events coming to this
            // listener.
            return true;
        }
        return false;
    }
}
