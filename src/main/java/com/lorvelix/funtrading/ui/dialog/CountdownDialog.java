/*
 * Runs a one-second countdown in a dialog. startCountdown shows the dialog and writes the first
 * value, then posts a tick to the time view. Each tick decrements remainingSeconds, redraws the
 * time and reposts itself until the count reaches zero and the dialog dismisses. Only the newest
 * runnable acts, so a restart replaces any earlier countdown.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvelix.funtrading.R;

/**
 * Shows a countdown in seconds and dismisses itself when it reaches zero.
 */
public class CountdownDialog extends Dialog {

    private int remainingSeconds;
    private TextView timeView;
    private Runnable tickRunnable;

    public CountdownDialog(Context context) {
        super(context, R.style.FullScreenDialog_ScaleIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_refuse_jion_game);
        timeView = (TextView) findViewById(R.id.tv_time);
    }

    public void startCountdown(int remaining) {
        remainingSeconds = remaining;
        // show() must come first: on the first show it runs onCreate, which assigns the timeView
        // used below.
        show();
        timeView.setText(formatTime(remainingSeconds));
        // Cancels the pending tick of any earlier countdown before a new runnable replaces it.
        timeView.removeCallbacks(tickRunnable);
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // A tick posted before the dialog was cancelled may still arrive; only the newest
                // countdown runs.
                if (this != tickRunnable) {
                    return;
                }
                // Starting from 3, the view reads 03, 02 and 01 a second apart, and the third tick
                // reaches 0 and dismisses without reposting.
                remainingSeconds--;
                if (remainingSeconds <= 0) {
                    dismiss();
                } else {
                    timeView.setText(formatTime(remainingSeconds));
                    timeView.postDelayed(this, 1000);
                }
            }
        };
        timeView.postDelayed(tickRunnable, 1000);
    }

    private String formatTime(int second) {
        StringBuilder sb = new StringBuilder();
        // Minutes appear only when there is at least one: 75 becomes 01:15, 600 becomes 10:00 and
        // 5 becomes just 05.
        int temp = second / 60;
        if (temp > 0) {
            if (temp < 10) {
                sb.append("0" + temp + ":");
            } else {
                sb.append(temp + ":");
            }
        }
        temp = second % 60;
        if (temp >= 10) {
            sb.append("" + temp);
        } else {
            sb.append("0" + temp);
        }
        return sb.toString();
    }
}
