/*
 * Keeps three matrices: baseMatrix fits the drawable into the view for the scale type, suppMatrix
 * holds the user's zoom and pan, and drawMatrix, base followed by supp, is what the ImageView
 * draws. Touches go from onTouch to the GestureHandler, which calls back onDrag, onScale and
 * onClick. Each change to suppMatrix is followed by checkBounds, which corrects the pan and
 * redraws. update rebuilds the fit when the scale type or view size changes, or when the owner
 * asks.
 */
package com.lorvelix.funtrading.ui.view.phoneview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom (1x to 3x around the fingers), drag panning kept inside the image
 * edges, and tap callbacks. Touches come through GestureHandler; while the image is not zoomed or
 * a drag reaches an edge, the parent (a ViewPager) may take the gesture over.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener,
        GestureHandler.GestureListener, GestureHandler.PullDownListener {

    /**
     * Zoom is read from suppMatrix, so 1 is the fitted size and 3 is three times that.
     */
    private static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final GestureHandler gestureHandler;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener photoTapListener;
    /**
     * The last touch position, saved by onTouch for onClick.
     */
    private float touchX, touchY;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // setImageMatrix only has an effect while the view draws with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureHandler = GestureHandler.create(imageView.getContext(), this, this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /** Fits the drawable into the view again and drops any zoom. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable, a laid-out size or an intrinsic width (drawables without one report
        // -1), the base stays the identity.
        if (drawable != null && width > 0 && height > 0 && drawable.getIntrinsicWidth() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, width, height);
            baseMatrix.setRectToRect(src, dst, toScaleToFit(scaleType));
        }
        applyMatrix();
    }

    /**
     * Types without a ScaleToFit match, such as FIT_CENTER and CENTER_CROP, fall back to CENTER.
     */
    private static Matrix.ScaleToFit toScaleToFit(ImageView.ScaleType scaleType) {
        switch (scaleType) {
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Maps the drawable's bounds through drawMatrix, so the result is only current after
     * applyMatrix; null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Reads only the x scale; onScale scales both axes by the same factor.
     */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Pulls the image back so no gap shows at an edge (a smaller side is centred). Returns true
     * when the image touches both horizontal edges, so a further sideways drag can go to the pager.
     */
    private boolean checkBounds() {
        // Applied first so getDisplayRect sees the translation or scale just made.
        applyMatrix();
        RectF rect = getDisplayRect();
        if (rect == null) {
            return true;
        }
        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        float dx = 0, dy = 0;
        if (rect.width() <= width) {
            // With a view 1000 wide, an image 1500 wide whose left is at 100 leaves a gap on the
            // left, so dx is -100; an image 800 wide is centred with its left at 100.
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
        // dx is nonzero only when the image was pulled back from past an edge.
        return rect.width() <= width || dx != 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        ViewParent parent = v.getParent();
        // Each new gesture starts with the parent barred from intercepting; onDrag lifts the bar
        // again at an edge.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return gestureHandler.onTouchEvent(event);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits; a move with the same size keeps the current zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (gestureHandler.isInProgress()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        boolean atEdge = checkBounds();
        ViewParent parent = imageView.getParent();
        // Only mostly sideways drags give the gesture back, so vertical panning at an edge stays
        // with the image.
        if (atEdge && parent != null && Math.abs(dx) > Math.abs(dy)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float x, float y, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scale, float focusX, float focusY) {
        // Clamps the resulting zoom: at 2.5 with a pinch factor of 1.5 the target 3.75 becomes 3,
        // so the applied factor is 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * scale));
        float factor = target / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
    }

    @Override
    public void onPullDown(float dy) {
    }

    @Override
    public void onPulling(float dy) {
    }

    /** Reports the tap as fractions of the shown image's width and height. */
    @Override
    public void onClick() {
        RectF rect = getDisplayRect();
        // Taps outside the shown image are ignored; a tap at the image centre reports 0.5, 0.5.
        if (photoTapListener != null && rect != null && rect.contains(touchX, touchY)) {
            photoTapListener.onPhotoTap(imageView, (touchX - rect.left) / rect.width(),
                    (touchY - rect.top) / rect.height());
        }
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
