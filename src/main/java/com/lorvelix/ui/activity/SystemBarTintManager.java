/*
 * Sets the window bar colours of the one activity passed in, either from a colour value or from a
 * resolved colour resource, and reads the platform's status bar height.
 */
package com.lorvelix.ui.activity;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/**
 * Colours the status bar of one activity.
 */
public class SystemBarTintManager {
    private final Activity activity;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintColor(int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public void setStatusBarTintResource(int colorRes) {
        setStatusBarTintColor(ContextCompat.getColor(activity, colorRes));
    }

    /** The same colour for the status and the navigation bar. */
    public void setTintColor(int color) {
        setStatusBarTintColor(color);
        activity.getWindow().setNavigationBarColor(color);
    }

    public int getStatusBarHeight() {
        // getIdentifier returns 0 when the platform has no "status_bar_height" dimension, so the
        // height falls back to 0 instead of a failed resource lookup.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
