/*
 * Draws the recording overlay: a mic icon near the top, a column of bubble bitmaps rising from the
 * middle, and a hint line near the bottom. setLevel sets how many bubbles appear. Both bitmaps are
 * decoded once in init and reused on every draw. onLayout caches the measured size, which onDraw
 * uses for centring.
 */
package com.lorvelix.funtrading.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelix.funtrading.R;
import com.lorvelix.util.DisplayUtils;

public class RecordVoiceView extends View {

    private Context context;
    private Paint fillPaint;
    /**
     * The gap between the vertical centre and the bottom edge of the lowest bubble.
     */
    private float bubbleGap;
    private Bitmap micIcon;
    private Bitmap bubbleIcon;
    private float viewHeight;
    private float viewWidth;
    /**
     * Bubble size is read once from the decoded bitmap and used to step each bubble upward.
     */
    private int bubbleWidth;
    private int bubbleHeight;
    private int bubbleSpacing;
    private String hintText = "手指上滑，取消发送";
    private Paint textPaint;
    private int level;

    public RecordVoiceView(Context context) {
        super(context);
        init(context);
    }

    public RecordVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#AB07FF"));
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.dpToPx(this.context, 13f));

        micIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tab_icon_say);
        bubbleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.msg_icon_blue);
        bubbleGap = DisplayUtils.dpToPx(context, 8);

        bubbleWidth = bubbleIcon.getWidth();
        bubbleHeight = bubbleIcon.getHeight();
        bubbleSpacing = DisplayUtils.dpToPx(context, 1.5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These cached sizes are read by onDraw and stay 0 until the first layout.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw mic icon and level bubbles
        canvas.drawBitmap(micIcon, viewWidth / 2 - micIcon.getWidth() / 2, DisplayUtils.dpToPx(context, 31f), fillPaint);

        if (level > 0) {
            for (int i = 1; i <= level; i++) {
                // Bubble i is drawn i steps of (height + spacing) above the centre minus the gap.
                // For example, with a 200 px view, 16 px gap, 10 px bubbles and 3 px spacing,
                // bubble 1 has its top at y = 71 and bubble 2 at y = 58.
                canvas.drawBitmap(bubbleIcon, viewWidth / 2 - bubbleWidth / 2, viewHeight / 2 - bubbleGap - (bubbleHeight + bubbleSpacing) * i, fillPaint);
            }
        }

        // draw text
        if (!TextUtils.isEmpty(hintText)) {
            // The text is centred by its measured width, with its baseline 23 dp above the bottom.
            Rect bounds = new Rect();
            textPaint.getTextBounds(hintText, 0, hintText.length(), bounds);
            canvas.drawText(hintText, viewWidth / 2 - bounds.width() / 2, viewHeight - DisplayUtils.dpToPx(context, 23f), textPaint);
        }

    }

    /**
     * Null or empty text hides the hint line.
     */
    public void setText(String hint) {
        this.hintText = hint;
        invalidate();
    }

    /**
     * Zero or a negative level draws no bubbles.
     */
    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }
}
