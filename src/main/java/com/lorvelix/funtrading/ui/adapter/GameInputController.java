package com.lorvelix.funtrading.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.ui.dialog.InputDialog;

/**
 * Chat input bar of the game room: an edit box and a send button put into a container. Sending
 * hands the text to the callback and clears the box; setUserInfo starts the text with "@name ".
 * In dialog mode the box takes the focus and the keyboard on every reset.
 */
public class GameInputController {

    private Context context;
    private EditText input;
    private InputCallback callback;
    private boolean dialogMode;

    public void init(Context context, ViewGroup container) {
        this.context = context;
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.WHITE);
        input = new EditText(context);
        input.setId(R.id.et_input);
        input.setSingleLine(true);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView send = new TextView(context);
        send.setId(R.id.tv_send);
        send.setText("发送");
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        send.setPadding(padding, padding, padding, padding);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0 && callback != null) {
                    callback.onSend(text);
                }
                input.setText("");
            }
        });
        bar.addView(send);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null) {
                    callback.onTextChanged(s.toString());
                }
            }
        });
        container.addView(bar);
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    /** Called before init (a dialog not yet created) it does nothing. */
    public void reset() {
        if (input == null) {
            return;
        }
        input.setText("");
        if (dialogMode) {
            input.requestFocus();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setUserInfo(UserInfo info) {
        if (input != null && info != null) {
            input.setText("@" + info.getName() + " ");
            input.setSelection(input.length());
        }
    }

    public interface InputCallback {
        void onSend(String msg);

        void onTextChanged(String msg);
    }

    /** The bar's callback plus the hosting InputDialog's show and hide. */
    public interface InputListener extends InputCallback {
        void onShow(InputDialog inputDialog);

        void onHide(InputDialog inputDialog);
    }
}
