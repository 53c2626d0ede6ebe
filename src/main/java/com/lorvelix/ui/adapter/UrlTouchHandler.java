package com.lorvelix.ui.adapter;

import android.app.Activity;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Movement method for chat bubbles: web links in the text are shown underlined in linkColor and
 * a tap on one goes to the OnUrlClickListener instead of an outside browser.
 */
public class UrlTouchHandler extends LinkMovementMethod {

    private final Activity activity;
    private final OnUrlClickListener listener;
    private final int linkColor;

    public UrlTouchHandler(Activity activity, OnUrlClickListener listener, int linkColor) {
        this.activity = activity;
        this.listener = listener;
        this.linkColor = linkColor;
    }

    /** Called by TextView.setMovementMethod: turns the URLs of the text into tappable spans. */
    @Override
    public void initialize(TextView widget, Spannable text) {
        super.initialize(widget, text);
        Linkify.addLinks(text, Linkify.WEB_URLS);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (listener != null && !activity.isFinishing()) {
                        listener.onUrlClick(span.getURL());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkColor);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Only a tap on a link is consumed, so the bubble keeps its own long press elsewhere. */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            Selection.removeSelection(buffer);
            return false;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public interface OnUrlClickListener {
        void onUrlClick(String url);
    }
}
