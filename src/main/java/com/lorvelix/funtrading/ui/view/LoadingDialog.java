/*
 * A full-screen dialog with no dim, showing a loading view and an optional message from a custom
 * layout. createLoadingDialog stores the text, and onCreate applies it after inflating the layout
 * when the dialog is first shown. Every dismiss listener is wrapped, so the loading view's
 * rotation stops before the caller's listener runs.
 */
package com.lorvelix.funtrading.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.ui.view.RotationLoadingView;

public class LoadingDialog extends ProgressDialog {

    /**
     * Held until onCreate, because the message view does not exist before the layout is set.
     */
    private String initialMessage;
    private TextView messageView;
    private View loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.FullScreenDialog);
    }

    /**
     * Builds the dialog with its message; the caller shows it.
     */
    public static LoadingDialog createLoadingDialog(Context context, String text) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.initialMessage = text;
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_progress_dialog);
        loadingView = findViewById(R.id.view_loading_gray);
        loadingView.setVisibility(View.VISIBLE);
        messageView = (TextView) findViewById(R.id.progress_tv);
        // This fixed text is overwritten straight away by setLoadingText on the next line.
        messageView.setText("进入游戏中...");
        setLoadingText(initialMessage);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setDimAmount(0.0f);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // Wrapping happens on every call, so even a null listener still gets the wrapper and its
        // stop step.
        super.setOnDismissListener(new DismissListenerWrapper(listener));
    }

    /**
     * Only usable after onCreate, since messageView is null before then. Null or empty text hides
     * the view and also clears it.
     */
    public void setLoadingText(String text) {
        if (TextUtils.isEmpty(text))
            messageView.setVisibility(View.GONE);
        else
            messageView.setVisibility(View.VISIBLE);
        messageView.setText(text);
    }

    class DismissListenerWrapper implements OnDismissListener {

        OnDismissListener listener;

        public DismissListenerWrapper(OnDismissListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The rotation is stopped only when the layout's view is a RotationLoadingView; any
            // other view is left alone.
            if (loadingView != null && loadingView instanceof RotationLoadingView) {
                ((RotationLoadingView) loadingView).stop();
            }
            if (listener != null)
                listener.onDismiss(dialog);
        }

    }

}
