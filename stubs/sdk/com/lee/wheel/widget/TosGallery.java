// Stand-in for the wheel widget library's TosGallery (com.lee.wheel.widget): a vertical strip of the adapter's items
// with the selected one in the middle; a drag scrolls it and the release snaps to the nearest item and selects it.
package com.lee.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SpinnerAdapter;

public class TosGallery extends TosAdapterView<SpinnerAdapter> {
    private static final int VISIBLE_ITEMS = 5;
    private float lastY;

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        selectedPosition = -1;
        requestLayout();
    }

    public void setSelection(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        position = Math.max(0, Math.min(position, adapter.getCount() - 1));
        scrollTo(0, position * itemHeight());
        selectionChanged(position);
    }

    private int itemHeight() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        return child.getMeasuredHeight() > 0 ? child.getMeasuredHeight() : Math.max(child.getLayoutParams().height, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int height = child.getLayoutParams().height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemHeight = itemHeight();
        int top = (getHeight() - itemHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, top + i * itemHeight, r - l, top + (i + 1) * itemHeight);
        }
        if (selectedPosition >= 0) {
            scrollTo(0, selectedPosition * itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int itemHeight = itemHeight();
        if (itemHeight == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int max = (getChildCount() - 1) * itemHeight;
                scrollTo(0, Math.max(0, Math.min(max, getScrollY() + (int) (lastY - event.getY()))));
                lastY = event.getY();
                return true;
            // A release snaps straight to the nearest row, and a fast swipe carries no fling,
            // unlike the Gallery-based library TosGallery.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setSelection(Math.round(getScrollY() / (float) itemHeight));
                return true;
        }
        return false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
