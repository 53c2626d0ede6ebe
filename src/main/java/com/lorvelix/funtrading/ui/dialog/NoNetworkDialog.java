/*
 * Shows a dialog with settings and cancel buttons, both handled by one onClick that dismisses
 * first and then, only for the settings button, opens the system's wireless settings.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.lorvelix.funtrading.R;

/**
 * Tells that there is no connection and offers the system's network settings.
 */
public class NoNetworkDialog extends Dialog implements View.OnClickListener {

    public NoNetworkDialog(Context context) {
        super(context, R.style.PopDialog);
        setContentView(R.layout.dialog_no_network);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_setting) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // The new-task flag lets startActivity work when the dialog's context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
