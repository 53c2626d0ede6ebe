/*
 * Shows a short message in a small dialog that closes itself two seconds after showMessage.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.ui.util.DelayedTaskUtils;

public class LessCreditDialog extends Dialog {
    private TextView descView;

    public LessCreditDialog(Context context) {
        super(context, R.style.FullScreenDialog_ScaleIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_less_credit);
        descView = (TextView) findViewById(R.id.tv_des);
    }


    public void showMessage(final String des) {
        // show() must come first: on the first call it runs onCreate, which is where descView is
        // assigned, so setting text before it would fail on a fresh dialog.
        show();
        descView.setText(des);
        DelayedTaskUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },2000L);
    }
}
