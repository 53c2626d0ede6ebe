/*
 * Stacks a PhotoView under a MaskView. onLayout computes the crop square into frame, which the
 * mask reads to dim everything outside it and clip() reads to copy what shows inside it. frame is
 * set only by a layout, so clip() returns null before the first layout or with no image;
 * setFullWindow asks for a new layout to recompute the square.
 */
package com.lorvelix.ui.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvelix.funtrading.ui.view.phoneview.PhotoView;

/**
 * Square crop: a zoomable image under a dimmed mask with a square window. In full-window mode
 * the square spans the whole width, otherwise it keeps a side margin. clip() returns the part of
 * the image inside the square.
 */
public class CropImageLayout extends FrameLayout {

    private static final int MASK_COLOR = 0xaa000000;

    private final PhotoView imageView;
    private final Rect frame = new Rect();
    private boolean fullWindow;

    public CropImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image is added first so the mask draws above it.
        imageView = new PhotoView(context, null);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new MaskView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setFullWindow(boolean fullWindow) {
        this.fullWindow = fullWindow;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left, height = bottom - top;
        // Outside full-window mode a tenth of the width stays clear on each side: 1080 × 1920
        // gives margin 108 and side min(864, 1920) = 864, placed at left 108, top 528.
        int margin = fullWindow ? 0 : width / 10;
        // The height caps the side, so a wide, short view gets a square as tall as the view.
        int side = Math.min(width - 2 * margin, height);
        int l = (width - side) / 2, t = (height - side) / 2;
        frame.set(l, t, l + side, t + side);
    }

    public Bitmap clip() {
        if (imageView.getDrawable() == null || frame.isEmpty()) {
            return null;
        }
        // The output is frame-sized in view pixels, not at the source image's resolution.
        Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the frame's origin puts the square's top-left corner at (0, 0), so drawing
        // the image view copies what the square shows now, with its zoom and pan.
        canvas.translate(-frame.left, -frame.top);
        imageView.draw(canvas);
        return bitmap;
    }

    private class MaskView extends View {
        private final Paint paint = new Paint();

        MaskView(Context context) {
            super(context);
            paint.setColor(MASK_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth(), height = getHeight();
            // Four rectangles cover the band above, the band below and the two sides between them,
            // leaving the square clear.
            canvas.drawRect(0, 0, width, frame.top, paint);
            canvas.drawRect(0, frame.bottom, width, height, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        }
    }
}
