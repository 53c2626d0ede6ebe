/*
 * Animates bitmaps as flights. fly adds a Flight and starts a ValueAnimator from 0 to 1 whose
 * updates store the progress t and redraw, and onDraw places each active flight on its curve. The
 * flights list is the only shared state; a flight leaves it when its animator reaches 1, and
 * several can run at once.
 */
package com.lorvelix.funtrading.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent overlay that flies bitmaps along quadratic Bezier curves (from, through ctrl, to).
 */
public class DrawableAniView extends View {

    private final ArrayList<Flight> flights = new ArrayList<>();

    public DrawableAniView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fly(Point from, Point ctrl, Point to, Bitmap bitmap, int duration) {
        final Flight flight = new Flight(from, ctrl, to, bitmap);
        flights.add(flight);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // t is the curve parameter: at t 0.5 the point is a quarter of from, half of ctrl
                // and a quarter of to.
                flight.t = (Float) animation.getAnimatedValue();
                // Removing at 1 makes the bitmap vanish on arrival, and the invalidate below
                // redraws without it.
                if (flight.t >= 1f) {
                    flights.remove(flight);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] location = new int[2];
        // The view's own window offset is subtracted below to turn window coordinates into canvas
        // ones.
        getLocationInWindow(location);
        for (Flight flight : flights) {
            float t = flight.t, u = 1 - t;
            // Points are window coordinates; the bitmap is centred on the curve.
            float x = u * u * flight.from.x + 2 * u * t * flight.ctrl.x + t * t * flight.to.x;
            float y = u * u * flight.from.y + 2 * u * t * flight.ctrl.y + t * t * flight.to.y;
            canvas.drawBitmap(flight.bitmap, x - location[0] - flight.bitmap.getWidth() / 2f,
                    y - location[1] - flight.bitmap.getHeight() / 2f, null);
        }
    }

    private static class Flight {
        final Point from, ctrl, to;
        final Bitmap bitmap;
        float t;

        Flight(Point from, Point ctrl, Point to, Bitmap bitmap) {
            this.from = from;
            this.ctrl = ctrl;
            this.to = to;
            this.bitmap = bitmap;
        }
    }
}
