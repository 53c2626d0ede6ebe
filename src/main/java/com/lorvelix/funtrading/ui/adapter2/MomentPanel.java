/*
 * Manages a comment bar that init builds inside the given container and then hides, so init must
 * run before any other call. Only one moment is open at a time, held in current: addMoment closes
 * the open one first, so the listener hears onItemRemoved for the old item before onItemAdded for
 * the new. sendComment passes the trimmed text and the open moment to
 * MessageManager.shareMomentComment and closes at once, without waiting for the callback. close
 * hides the keyboard and container, clears current and reports the removed item.
 */
package com.lorvelix.funtrading.ui.adapter2;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelix.callback.DataCallback;
import com.lorvelix.engine.MessageManager;
import com.lorvelix.entity.Moment;
import com.lorvelix.ui.panel.PanelItem;

/**
 * Comment bar for the photo feed. addMoment opens it for that moment; sending delivers the comment
 * to the moment's author as a chat message and closes the bar. The listener hears the moment come
 * in and go out as a PanelItem.
 */
public class MomentPanel {

    private Activity activity;
    private ViewGroup container;
    private EditText input;
    private Listener listener;
    /**
     * Non-null only while the bar is open for a moment.
     */
    private PanelItem current;

    public void init(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.WHITE);
        input = new EditText(activity);
        input.setHint("评论");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView send = new TextView(activity);
        send.setText("发送");
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        send.setPadding(padding, padding, padding, padding);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        bar.addView(send);
        container.addView(bar);
        container.setVisibility(View.GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void addMoment(Moment moment) {
        // Closing first keeps the listener's added and removed calls paired for each moment.
        if (current != null) {
            close();
        }
        current = new PanelItem(moment);
        container.setVisibility(View.VISIBLE);
        input.setText("");
        input.requestFocus();
        ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        if (listener != null) {
            listener.onItemAdded(current);
        }
    }

    private void sendComment() {
        String text = input.getText().toString().trim();
        // Whitespace-only text, or no open moment, does nothing and leaves the bar open.
        if (current == null || text.length() == 0) {
            return;
        }
        // The callback does nothing, and close() runs as soon as the request starts, whatever its
        // result.
        MessageManager.getInstance().shareMomentComment(text, (Moment) current.data, new DataCallback() {
            @Override
            public void onSuccess(Object data) {
            }
        });
        close();
    }

    private void close() {
        ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(input.getWindowToken(), 0);
        container.setVisibility(View.GONE);
        // The item is kept before current is cleared so the listener receives the moment that was
        // open.
        PanelItem item = current;
        current = null;
        if (listener != null) {
            listener.onItemRemoved(item);
        }
    }

    public interface Listener {
        void onItemAdded(PanelItem item);

        void onItemRemoved(PanelItem item);
    }
}
