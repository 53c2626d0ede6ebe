/*
 * Wraps Toast.makeText: show uses the default position, while showSuccess and showError both go
 * through showCentered and differ only in name.
 */
package com.lorvelix.funtrading.ui.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts: plain ones at the bottom; success and error results in the middle of the screen.
 */
public class ToastUtils {

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showSuccess(Context context, String text, int duration) {
        showCentered(context, text, duration);
    }

    public static void showError(Context context, String text, int duration) {
        showCentered(context, text, duration);
    }

    private static void showCentered(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // Zero offsets keep the toast exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
