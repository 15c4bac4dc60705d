/*
 * A TranslateAnimation that records the last interpolated time it applied, so callers can poll
 * getProgress for how far the motion has run; it reads 0 until the first frame.
 */
package com.apps.away.avatarmaker.core;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class ProgressTranslateAnimation extends TranslateAnimation {

    private float progress;

    public ProgressTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        progress = 0f;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        progress = interpolatedTime;
    }
}
