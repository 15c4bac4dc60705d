/*
 * Feeds a list of color swatches taken from the shared IntIdIndex palette, with one extra reset
 * entry in front. Positions are shifted by one throughout: position 0 is the reset entry, and
 * position p shows palette.idAt(p - 1), so a palette of 3 colors gives 4 rows.
 */
package com.apps.away.avatarmaker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.apps.away.avatarmaker.core.IntIdIndex;
import com.apps.away.avatarmaker.core.ServiceRegistry;

public class ColorSwatchAdapter extends BaseAdapter {
    Context context;
    IntIdIndex palette;

    public ColorSwatchAdapter(Context context) {
        super();
        this.context = context;
        // The palette comes from ServiceRegistry, the same one ColorPickerFragment writes to.
        if(palette == null) palette = ServiceRegistry.get(IntIdIndex.class);
    }

    @Override
    public int getCount() {
        // One more than the palette, to make room for the reset entry at position 0.
        return palette.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // the first entry is the reset entry
        if(position == 0){
            // ColorItemClickListener treats -1 as the reset signal.
            return -1;
        }
        return palette.idAt(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageButton button;

        // New buttons are made non-focusable and non-clickable so taps reach the list's item click
        // listener instead of being taken by the button.
        if(convertView == null){
            button = new ImageButton(context);
            button.setFocusable(false);
            button.setFocusableInTouchMode(false);
            button.setClickable(false);
            button.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,100));
        } else {
            // A recycled button may still carry the icon or color of another row, so both are
            // cleared first.
            button = (ImageButton)convertView;
            button.setImageResource(0);
            button.setBackgroundColor(0);
        }

        if(position==0){
            button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            button.setBackgroundColor(palette.idAt(position - 1));
        }

        return button;
    }
}
