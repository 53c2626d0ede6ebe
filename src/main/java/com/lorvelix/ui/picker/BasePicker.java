package com.lorvelix.ui.picker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.callback.PickerListener;

/**
 * Picker panel laid over a container of the screen: subclasses build the view; show() puts it on
 * top, pick() reports the choice and closes it, dismiss() closes it without one.
 */
public abstract class BasePicker {

    protected Activity activity;
    protected PickerListener listener;
    private ViewGroup container;
    private View view;

    public void attach(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        view = createView(activity);
        view.setVisibility(View.GONE);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract View createView(Activity activity);

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
    }

    protected void pick() {
        view.setVisibility(View.GONE);
        if (listener != null) {
            listener.onPicked(this);
        }
    }

    public void dismiss() {
        view.setVisibility(View.GONE);
        if (listener != null) {
            listener.onDismissed(this);
        }
    }
}
