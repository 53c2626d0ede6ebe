/*
 * onMeasure and onLayout walk the visible children with the same line-breaking rule, so a change
 * to wrapping has to be made in both; onMeasure also tracks the widest line and the total height
 * to size the view. GONE children take no space, and each setter asks for a new layout because
 * every position depends on these values.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout for tags: children are placed left to right and wrap to a new line when the width
 * runs out. margin is the gap between children (both ways); paddingHor/paddingVer are the inner
 * padding of the whole view.
 */
public class QdWrapView extends ViewGroup {

    private int margin;
    private int paddingHor;
    private int paddingVer;

    public QdWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMargin(int margin) {
        this.margin = margin;
        requestLayout();
    }

    public void setPaddingHor(int paddingHor) {
        this.paddingHor = paddingHor;
        requestLayout();
    }

    public void setPaddingVer(int paddingVer) {
        this.paddingVer = paddingVer;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so measuring keeps every child on one line;
        // layout still wraps against the width it finally gets.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = paddingHor, y = paddingVer, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children get this view's own measure specs, so paddingHor and paddingVer do not
            // reduce what a child may take.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // x > paddingHor means the line already holds a child, so a child wider than the view
            // still gets a line of its own; otherwise it wraps once the child plus the right
            // padding passes the width.
            if (!unbounded && x > paddingHor && x + w + paddingHor > maxWidth) {
                x = paddingHor;
                y += lineHeight + margin;
                lineHeight = 0;
            }
            x += w + margin;
            // x carries a trailing margin, which is taken off before the right padding is added:
            // children 100 and 80 wide, margin 10, padding 16 give 16 + 100 + 10 + 80 + 16 = 222.
            usedWidth = Math.max(usedWidth, x - margin + paddingHor);
            lineHeight = Math.max(lineHeight, h);
        }
        // Adds the last line and the bottom padding; with no visible children the height is just 2
        // × paddingVer.
        int height = y + lineHeight + paddingVer;
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width actually given, which can differ from the one measured.
        int maxWidth = r - l;
        int x = paddingHor, y = paddingVer, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > paddingHor && x + w + paddingHor > maxWidth) {
                x = paddingHor;
                y += lineHeight + margin;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + margin;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
