/*
 * Opens and closes the soft keyboard through the system InputMethodManager, and skips the call
 * when that service is unavailable.
 */
package com.lorvelix.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /** Focuses the field and opens the soft keyboard on it. */
    public static void showKeyboard(EditText editText) {
        // Focus comes first because the input method is shown for the view that holds focus;
        // SHOW_IMPLICIT asks softly, so the system may still decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The field's window token picks the window whose keyboard is hidden; flags 0 hide it
            // however it was opened.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
