/*
 * A RecyclerView that lets an outside OnTouchListener observe every touch event before normal
 * dispatch.
 */
package com.lorvelix.funtrading.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that hands every dispatched touch event to an extra listener first.
 */
public class RecyclerViewWarper extends RecyclerView {
    private OnTouchListener warpTouchListener;

    public RecyclerViewWarper(Context context) {
        this(context, null);
    }

    public RecyclerViewWarper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecyclerViewWarper(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (warpTouchListener != null) {
            // The listener's return value is ignored, so it can watch events but cannot consume
            // them. Every event still goes through normal dispatch.
            warpTouchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passing null removes the observer.
     */
    public void setWarpTouchListener(OnTouchListener warpTouchListener) {
        this.warpTouchListener = warpTouchListener;
    }
}
