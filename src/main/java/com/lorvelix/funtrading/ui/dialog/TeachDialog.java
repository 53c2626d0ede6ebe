/*
 * Full-screen teaching overlay with a message, a confirm button whose label the caller supplies,
 * and a skip button, each wired in the constructor straight to the caller's listeners.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.funtrading.R;

public class TeachDialog extends Dialog{

    private TextView contentView;
    private TextView actionView;

    public TeachDialog(Context context, String content, String action, View.OnClickListener confirmListener,
                       View.OnClickListener skipListener) {
        super(context, R.style.FullScreenDialog_ScaleIn);
        setContentView(R.layout.layout_teach);
        getWindow().setBackgroundDrawableResource(R.color.color_alpha_92_black);

        // The dialog never dismisses itself on these clicks, so each listener has to close it when
        // needed.
        findViewById(R.id.btn).setOnClickListener(confirmListener);
        findViewById(R.id.btn_skip).setOnClickListener(skipListener);
        contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setText(content);
        actionView = (TextView) findViewById(R.id.tv_btn);
        actionView.setText(action);
    }
}
