/*
 * Maps a view's down, up and cancel events to byte states and passes them to onTouchState, which
 * subclasses implement; other actions are ignored.
 */
package com.lorvelix.funtrading.ui.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into press states: 2 pressed, 4 released on the view, 5 released off it or cancelled.
 */
public abstract class TouchStateListener implements View.OnTouchListener {

    public abstract void onTouchState(byte state);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchState((byte) 2);
                break;
            case MotionEvent.ACTION_UP:
                // Uses view-local coordinates with inclusive edges, so an up at x equal to the
                // width still counts as inside.
                boolean inside = event.getX() >= 0 && event.getX() <= v.getWidth()
                        && event.getY() >= 0 && event.getY() <= v.getHeight();
                onTouchState(inside ? (byte) 4 : (byte) 5);
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchState((byte) 5);
                break;
        }
        // Consuming every event, down included, is what delivers the later up or cancel to this
        // listener, but it also means the view's own click handling never receives them.
        return true;
    }
}
