/*
 * onDraw paints the track and thumb from isChecked() alone and does not call super, so no button
 * drawable or text is drawn. The default size is 51 × 31 dp unless the parent sets a tighter one.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * iOS-style on/off switch: a rounded track (green when checked) with a round white thumb. A tap
 * toggles it and calls the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xff4cd964;
    private static final int COLOR_OFF = 0xffd9d9d9;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the view take taps; CompoundButton's click handling then toggles it through
        // setChecked.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws so the new color and thumb side show at once.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 51 × 31 dp when allowed, 153 × 93 px at density 3, and gives way to an
        // exact or smaller limit.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        // A corner radius of half the height makes both ends of the track semicircles.
        float radius = height / 2;
        rect.set(0, 0, width, height);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The inset is 1/16 of the height: at 93 px the thumb radius is 46.5 − 5.8 ≈ 40.7 px,
        // which leaves a rim of track around it.
        float inset = height / 16;
        // The thumb's center sits one radius in from the right or left edge, so it fills that
        // rounded end.
        float cx = isChecked() ? width - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - inset, paint);
    }
}
