/*
 * Starts an endless rotation each time the view is attached to a window; stop() clears it, and a
 * later reattach starts a new one.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading spinner: its image turns once a second while the view is attached, until stop().
 */
public class RotationLoadingView extends ImageView {

    public RotationLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pivot is at half the view's own width and height, so the image turns about its
        // center.
        RotateAnimation rotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        // Linear timing keeps the speed constant, with no slowdown at each 360° repeat.
        rotation.setInterpolator(new LinearInterpolator());
        startAnimation(rotation);
    }

    public void stop() {
        clearAnimation();
    }
}
