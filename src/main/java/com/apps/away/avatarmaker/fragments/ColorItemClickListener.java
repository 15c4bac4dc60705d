/*
 * Applies a tapped swatch to the color picker. The color is stored for the current part and made
 * current, then split back into hue, saturation, brightness and alpha so that the square and the
 * cursors match it.
 */
package com.apps.away.avatarmaker.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.apps.away.avatarmaker.adapters.ColorSwatchAdapter;

class ColorItemClickListener implements AdapterView.OnItemClickListener {
    final ColorPickerFragment fragment;

    ColorItemClickListener(ColorPickerFragment colorFragment) {
        fragment = colorFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 yields -1, the reset entry; every other position yields a palette color.
        int color = (Integer)parent.getAdapter().getItem(position);
        fragment.palette.put(fragment.partTag, color);
        ((ColorSwatchAdapter)fragment.colorsList.getAdapter()).notifyDataSetChanged();

        fragment.setCurrentColor(color);
        Color.colorToHSV(fragment.currentColor, fragment.hsv);
        fragment.satBriView.setHue(fragment.getHue());
        fragment.alpha = Color.alpha(fragment.currentColor);

        fragment.updateOverlay();

        // -1 is the reset entry of the swatch list
        if(color != -1){
            fragment.layoutHueCursor();
            fragment.layoutSatBriCursor();
            fragment.layoutAlphaCursor();
        } else {
            // For the reset entry the cursors stay where they are and currentColor is set back to
            // -1.
            fragment.resetColor();
        }
    }
}
