package com.lorvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog hosting a text input bar; the bar's listener is told when it shows or hides.
 */
public class InputDialog extends Dialog {

    public InputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
