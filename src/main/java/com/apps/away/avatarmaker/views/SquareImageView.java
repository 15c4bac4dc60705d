/*
 * An ImageView that measures as usual, then sets its height to its measured width, so it always
 * lays out as a square.
 */
package com.apps.away.avatarmaker.views;

import android.content.Context;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context c) {
        super(c);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

}
