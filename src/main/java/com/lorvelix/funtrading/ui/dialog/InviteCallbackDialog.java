/*
 * Shows a fixed layout with no data bound, centered and sized to its content; back or a tap
 * outside closes it.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.lorvelix.funtrading.R;

public class InviteCallbackDialog extends Dialog {
    public InviteCallbackDialog(Context context) {
        super(context, R.style.FullScreenDialog_ScaleIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are changed before setContentView, and centering replaces any gravity
        // the style sets.
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_invite_callback);
    }

}
