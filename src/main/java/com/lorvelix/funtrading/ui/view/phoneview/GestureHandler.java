/*
 * Turns raw MotionEvents from a view into drag, fling, pinch-scale, pull-down and click callbacks.
 * create picks a handler class by SDK level and attaches both listeners, and the caller then feeds
 * every touch event to onTouchEvent. Each subclass adds a layer on top of the one it extends:
 * MultiTouchHandler follows one active pointer so coordinates stay on the same finger, and
 * ScaleTouchHandler first runs a ScaleGestureDetector and then hands the event down the same
 * chain. BaseTouchHandler does the drag, fling, pull and click work from the pointer coordinates
 * the subclass supplies.
 */
package com.lorvelix.funtrading.ui.view.phoneview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class GestureHandler {

    /**
     * SDK levels below 5 get BaseTouchHandler, levels 5 to 7 get MultiTouchHandler, and 8 and
     * above get ScaleTouchHandler. The handlers call both listeners without null checks, so both
     * must be non-null.
     */
    public static GestureHandler create(Context context, GestureListener gestureListener,PullDownListener pullListener) {

        /**
         * 这个类按照不同的 版本创建不同的
         */
        GestureHandler gestureHandler;
        if (android.os.Build.VERSION.SDK_INT < 5) {
            gestureHandler = new BaseTouchHandler(context);
        } else if (android.os.Build.VERSION.SDK_INT < 8) {
            gestureHandler = new MultiTouchHandler(context);
        } else {
            gestureHandler = new ScaleTouchHandler(context);
        }
        gestureHandler.listener = gestureListener;
        gestureHandler.pullListener = pullListener;
        return gestureHandler;
    }

    GestureListener listener;
    PullDownListener pullListener;

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract boolean isInProgress();

    public static interface GestureListener {

        public void onDrag(float dx, float dy);

        /**
         * @param x
         * @param y         x y 是触碰的位置
         * @param velocityX
         * @param velocityY velocity 是速度
         */
        public void onFling(float x, float y, float velocityX, float velocityY);

        /**
         * FOCUS 是触碰位置 SCALE 是缩放倍率
         *
         * @param scale
         * @param focusX
         * @param focusY
         */
        public void onScale(float scale, float focusX, float focusY);

    }

    public static interface PullDownListener {

        public void onPullDown(float dy);
        public void onPulling(float dy);
        public void onClick();
    }

    /**
     * Tracks one touch sequence from down to up. lastX and lastY hold the last reported drag
     * point, and the raw down and up coordinates drive the pull-down and click tests.
     */
    private static class BaseTouchHandler extends GestureHandler {

        final float minFlingVelocity;
        final float touchSlop;
        float lastX;
        float lastY;
        float moveRawY;
        float upRawY;
        float downRawY;
        float upRawX;
        float downRawX;
        long downTime = 0;
        long upTime = 0;
        private boolean dragging;
        private VelocityTracker velocityTracker;

        public BaseTouchHandler(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        float getTouchX(MotionEvent event) {
            return event.getX();
        }

        float getTouchY(MotionEvent event) {
            return event.getY();
        }

        @Override
        public boolean isInProgress() {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The raw action is compared here without masking, so pointer down and pointer up
            // actions, which carry index bits, match no case.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A fresh VelocityTracker is obtained on every down and released on up or
                    // cancel.
                    this.velocityTracker = VelocityTracker.obtain();
                    this.velocityTracker.addMovement(event);
                    lastX = getTouchX(event);
                    lastY = getTouchY(event);
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downTime = System.currentTimeMillis();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = getTouchX(event);
                    float y = getTouchY(event);
                    float dx = x - lastX, dy = y - lastY;

                    // lastX and lastY do not move until a drag starts, so the slop test uses the
                    // total distance from the down point; with a slop of 8, moves of dx 6 and dy 8
                    // give a distance of 10 and start the drag.
                    if (!this.dragging) {
                        this.dragging = Math.sqrt((dx * dx) + (dy * dy)) >= this.touchSlop;
                    }

                    if (this.dragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;

                        if (this.velocityTracker != null) {
                            this.velocityTracker.addMovement(event);
                        }
                        moveRawY = event.getRawY();
                        // Reports an ongoing pull whenever the finger is more than 2 raw pixels
                        // below where it went down, measured in screen coordinates.
                        if (moveRawY - downRawY > 2) {
                            pullListener.onPulling(moveRawY - downRawY);
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.dragging && this.velocityTracker != null) {
                        lastX = getTouchX(event);
                        lastY = getTouchY(event);

                        this.velocityTracker.addMovement(event);

                        // Compute velocity.  1 second
                        this.velocityTracker.computeCurrentVelocity(1000);
                        float velocityX = velocityTracker.getXVelocity();
                        float velocityY = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= minFlingVelocity) {
                            // The velocities are passed negated, so a finger moving right or down
                            // gives negative values to onFling.
                            listener.onFling(lastX, lastY, -velocityX, -velocityY);
                        }
                    }
                    upRawX = event.getRawX();
                    upRawY = event.getRawY();
                    // A pull-down needs more than 10 px downward travel with under 25 px of
                    // sideways drift; for example, down at (100, 200) and up at (110, 260) reports
                    // 60.
                    if (upRawY - downRawY > 10 && (Math.abs(upRawX-downRawX) < 25)) {
                        pullListener.onPullDown(upRawY - downRawY);
                    }
                    //判断是点击 还是长按 还是只是移动了一点距离
                    upTime = System.currentTimeMillis();
                    // A click is a release before any drag started and under 500 ms after the
                    // down.
                    if (!dragging && (upTime - downTime) < 500) {
                        pullListener.onClick();
                    }
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    break;
            }
            // Every event is reported as consumed, so the view keeps receiving the rest of the
            // sequence.
            return true;
        }
    }

    @TargetApi(5)
    private static class MultiTouchHandler extends BaseTouchHandler {

        /**
         * -1 means no pointer is being followed; activePointerIndex is recomputed from it on every
         * event.
         */
        private int activePointerId = -1;
        private int activePointerIndex = 0;

        public MultiTouchHandler(Context context) {
            super(context);
        }

        /**
         * If the indexed lookup throws, for example because the active pointer was not found, the
         * coordinate of the event's first pointer is used instead.
         */
        @Override
        float getTouchX(MotionEvent event) {
            float touchX;
            try {
                touchX = event.getX(activePointerIndex);
            } catch (Exception e) {
                touchX = event.getX();
            }
            return touchX;
        }

        @Override
        float getTouchY(MotionEvent event) {
            float touchY;
            try {
                touchY = event.getY(activePointerIndex);
            } catch (Exception e) {
                touchY = event.getY();
            }
            return touchY;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    this.activePointerId = event.getPointerId(0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    this.activePointerId = -1;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Pulls the index of the lifted pointer out of the action bits; for a second
                    // finger lifting, the index is 1.
                    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        this.activePointerId = event.getPointerId(newPointerIndex);
                        this.lastX = event.getX(newPointerIndex);
                        this.lastY = event.getY(newPointerIndex);
                    }
                    break;
            }
            // Computed before the base handler runs so its getTouchX and getTouchY read the active
            // pointer; with no active pointer it falls back to pointer id 0.
            activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
            return super.onTouchEvent(event);
        }
    }

    @TargetApi(8)
    private static class ScaleTouchHandler extends MultiTouchHandler {

        /**
         * Passes each scale step to the GestureListener; the factor is relative to the previous
         * step, not to the start of the pinch.
         */
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };
        private final ScaleGestureDetector scaleDetector;

        public ScaleTouchHandler(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isInProgress() {
            // Lets callers tell when a pinch is under way, since drag callbacks keep firing during
            // one.
            return this.scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees each event first, and drag, fling and click handling still run for
            // the same event afterwards.
            this.scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
    }

}
