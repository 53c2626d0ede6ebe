/*
 * Draws a 280-degree ring track with a progress arc on top, mapping a value from 0 to 100 onto
 * that sweep. The constructor reads colors, stroke width, diameter, starting progress and the
 * end-cap option from the CircleProgressBar styleable. onSizeChanged centres the arc bounds and
 * builds the gradient shader, and onDraw paints with both. setProgress repaints at once, while
 * setProgressByAni runs a ValueAnimator whose update listener feeds each frame back through
 * setProgress. The color and size setters only store values, so they show on the next draw, and a
 * new radius moves the bounds only after the next size change.
 */
package com.lorvelix.funtrading.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorvelix.funtrading.R;
import com.lorvelix.util.Logger;

/**
 * 圆形progressbar
 */
public class LevelProgressBar extends View {

    /**
     * One Paint serves every draw call, so onDraw resets shader, color and style before each pass.
     * Without the resets, the track pass and the progress pass would inherit each other's
     * settings.
     */
    private Paint paint = new Paint();
    private PointF center = new PointF();
    private RectF arcBounds = new RectF();
    /**
     * Stays null until onSizeChanged sees both gradient colors non-zero. While it is null, the
     * progress arc is drawn in plain progressColor.
     */
    private SweepGradient sweepGradient;
    private boolean showProgress = true;
    /**
     * One animator is reused for every animated change, and its update listener is attached once
     * in the constructor.
     */
    private ValueAnimator animator = new ValueAnimator();
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (float) animation.getAnimatedValue();
            setProgress(v);
        }
    };
    private float radius;
    private float strokeWidth;
    private int barColor;
    private int progressColor;
    private int gradientStart;
    private int gradientEnd;
    private float progress;
    private boolean circleLine;
    private boolean fillArc = false;

    public LevelProgressBar(Context context) {
        this(context, null);
    }

    public LevelProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar,
                defStyleAttr, 0);
        barColor = a.getColor(1, 0xFFFFFFFF);
        gradientStart = a.getColor(4, 0xFFFFFFFF);
        gradientEnd = a.getColor(5, 0xFFFFFFFF);
        progressColor = a.getColor(3, 0xFFFF0000);
        strokeWidth = a.getDimension(0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        // The attribute is treated as a diameter and halved, so the 10 dp default gives a 5 dp
        // radius.
        radius = a.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) / 2.f;
        // The initial value is read as an integer, but later setProgress calls may set fractional
        // values.
        progress = a.getInteger(6, 0);
        circleLine = a.getBoolean(8, false);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        animator.addUpdateListener(updateListener);
    }

    public void setColor(int barColor, int progressColor) {
        this.barColor = barColor;
        this.progressColor = progressColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setSize(float strokeWidth, float radius) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        this.radius = radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * The duration is 10 ms per unit of change, so animating from 20 to 75 takes 550 ms.
     */
    public void setProgressByAni(float v) {
        setProgressByAni(v, (long) Math.abs((v - progress) * 10));

    }

    public void setProgressByAni(float v, long pro) {
        Logger.debug("ddddd", "updateProgress" + v);
        // A target equal to the current progress starts nothing. Otherwise a running animation is
        // cancelled, and the new one starts from whatever value the old one had reached, so rapid
        // calls do not jump back.
        if (v != progress) {
            if (animator.isRunning()) animator.cancel();
            animator.setFloatValues(progress, v);
            animator.setDuration(pro);
            animator.start();
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float v) {
        // An unchanged value skips the redraw.
        if (v != progress) {
            this.progress = v;
            invalidate();
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    public void setCircleLine(boolean circle) {
        circleLine = circle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showProgress) return;
        canvas.save();
        // With the rotation, the 80-degree opening between 290 and 10 degrees lands centred at the
        // bottom of the view, spanning 50 to 130 degrees in screen terms.
        canvas.rotate(-240, center.x, center.y);
        paint.setShader(null);
        paint.setColor(barColor);
        paint.setStyle(Paint.Style.STROKE);
        // The track starts at 10 degrees and sweeps 280, which leaves the opening.
        canvas.drawArc(arcBounds, 10, 280, false, paint);
        if (circleLine) {
            paint.setStyle(Paint.Style.FILL);
            // Round ends are drawn as filled circles of half the stroke width, placed on the
            // radius at the track's two ends (290 and 10 degrees).
            canvas.drawCircle((float) (center.x + radius * Math.cos(Math.toRadians(290))), (float) (center.y + radius * Math.sin(Math.toRadians(290))), strokeWidth / 2, paint);
            canvas.drawCircle((float) (center.x + radius * Math.cos(Math.toRadians(10))), (float) (center.y + radius * Math.sin(Math.toRadians(10))), strokeWidth / 2, paint);
        }

        // Progress is a percentage of the 280-degree track, so 50 gives a 140-degree sweep and 100
        // fills the track.
        float sweepAngle = (progress / 100f) * 280;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        paint.setShader(sweepGradient);
        // With fillArc the arc is closed through the centre into a filled wedge. Otherwise only
        // the stroked band is drawn.
        if (fillArc) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawArc(arcBounds, 10, sweepAngle, true, paint);
        } else {
            canvas.drawArc(arcBounds, 10, sweepAngle, false, paint);
        }

        // The same round ends are drawn at the start (10 degrees) and at the moving end (10 +
        // sweep). They are skipped at zero progress, where there is no arc to cap.
        if (circleLine && progress != 0) {
            paint.setStyle(Paint.Style.FILL);
            canvas.save();
            canvas.drawCircle((float) (center.x + radius * Math.cos(Math.toRadians(10))), (float) (center.y + radius * Math.sin(Math.toRadians(10))), strokeWidth / 2, paint);
            canvas.drawCircle((float) (center.x + radius * Math.cos(Math.toRadians(10 + sweepAngle))), (float) (center.y + radius * Math.sin(Math.toRadians(10 + sweepAngle))), strokeWidth / 2, paint);
            canvas.restore();
        }
        canvas.restore();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        paint.setStrokeWidth(strokeWidth);
        // Geometry is rebuilt only when the size really changes.
        if (w != oldw || h != oldh) {
            float cx = w / 2.f;
            float cy = h / 2.f;
            center.x = cx;
            center.y = cy;
            arcBounds.left = cx - radius;
            arcBounds.top = cy - radius;
            // Right and bottom mirror left and top around the centre, giving a square 2 × radius
            // wide; for example, w = 100 and radius 30 give left 20 and right 80.
            arcBounds.right = w - arcBounds.left;
            arcBounds.bottom = h - arcBounds.top;
            // If either gradient color is 0, the previous shader is kept, and it is null the first
            // time.
            if (gradientStart != 0 && gradientEnd != 0) {
                sweepGradient = new SweepGradient(center.x, center.y, gradientStart, gradientEnd);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
