/*
 * A TextView showing the time left until endTime as prefix + formatted remainder + suffix,
 * measured against SyncTime.now(). Views whose end is within a day register with a single static
 * CountdownTicker. The ticker reposts itself every 500 ms and calls refresh on each registered
 * view. Attach, detach and temporary-detach callbacks add and remove the view, so only views in a
 * window tick. The ticker is dropped when its last view leaves and recreated on the next add.
 */
package com.lorvelix.funtrading.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.engine.SyncTime;
import com.lorvelix.ui.util.DelayedTaskUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TimeFormatter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TimeView extends TextView {

    /**
     * An absolute end time on the same clock as SyncTime.now().
     */
    private long endTime;
    private String prefixText = "距结束 ";
    private String suffixText = "";

    private static CountdownTicker sharedTicker;


    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setTime(long endTime) {
        this.endTime = endTime;
        // Only an end time within the next 24 hours ticks. An end 3 hours away registers, while
        // one 2 days away shows fixed text until setTime or refresh runs again. An end already
        // past also registers, and refresh then removes it.
        if (endTime > 0 && endTime - SyncTime.now() < TimeUnit.DAYS.toMillis(1)) {
            nearEnd = true;
            if (isAttachedToWindow())
                addToTimer();
        } else {
            nearEnd = false;
        }
        refresh();
    }

    void refresh() {
        // Once the end has passed, the view leaves the ticker, after this last text update.
        if (endTime - SyncTime.now() < 0) {
            removeFromTimer();
        }
        setText(prefixText+TimeFormatter.format(endTime - SyncTime.now())+suffixText);

    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
    }

    /**
     * Shows leftMillis; with ticking the view counts down by itself, otherwise the caller refreshes.
     */
    public void calculateTime(long leftMillis, boolean ticking) {
        if (ticking) {
            setTime(SyncTime.now() + leftMillis);
        } else {
            // This path writes text without touching endTime or the ticker. If the view is still
            // registered from earlier, the next tick overwrites this text from the old endTime.
            setText(prefixText+TimeFormatter.format(leftMillis)+suffixText);
        }
    }

    // attach/detach sharedTicker

    private boolean nearEnd;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        Logger.debug("ddddddd",  "onVisibilityChanged---"+visibility);
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug("ddddddd",  "onAttachedToWindow");
        // Registration happens here, in onFinishTemporaryDetach, and in setTime on an attached view.
        if (nearEnd)
            addToTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the view on detach stops the static ticker from holding a view that has left
        // its window.
        removeFromTimer();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        removeFromTimer();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (nearEnd)
            addToTimer();
    }

    /**
     * add View to sharedTicker
     */
    private void addToTimer() {
        Logger.debug("ddddddd", "addToTimer");
        if (sharedTicker == null) {
            sharedTicker = new CountdownTicker();
        }
        sharedTicker.add(this);
    }

    /**
     * remove View from sharedTicker
     */
    private void removeFromTimer() {
        Logger.debug("ddddddd", "removeFromTimer");
        if (sharedTicker != null) {
            sharedTicker.remove(this);
            // remove has already cancelled the pending run when the list emptied, so dropping the
            // ticker leaves nothing scheduled.
            if (!sharedTicker.hasViews())
                sharedTicker = null; // release
        }
    }

    /**
     * Refreshes all registered views every 500 ms while any are registered.
     */
    private static class CountdownTicker implements Runnable {

        private boolean running;

        private ArrayList<TimeView> views = new ArrayList<>();

        /**
         * A duplicate add is ignored, and startTicking does nothing if the ticker is already
         * running.
         */
        synchronized void add(TimeView view) {
            if (!views.contains(view))
                views.add(view);
            startTicking();
        }

        synchronized void remove(TimeView view) {
            views.remove(view);
            if (views.size() == 0)
                stopTicking();
        }

        private void stopTicking() {
            if (running) {
                running = false;
                // Cancels the run that is pending in DelayedTaskUtils.
                DelayedTaskUtils.cancel(this);
            }
        }

        private void startTicking() {
            if (!running) {
                running = true;
                DelayedTaskUtils.post(this);
            }
        }

        synchronized boolean hasViews() {
            return views.size() > 0;
        }

        @Override
        public void run() {
            // The running check lets a run that was already queued before stopTicking exit without
            // rescheduling.
            if (running) {
                Logger.debug("ddddddd", "time" + views.size());
                for (int i=0; i<views.size(); i++) {
                    views.get(i).refresh();
                }
                // Reschedules itself every 500 ms through DelayedTaskUtils while running.
                DelayedTaskUtils.postDelayed(this, 500);
            }
        }

    }

}
