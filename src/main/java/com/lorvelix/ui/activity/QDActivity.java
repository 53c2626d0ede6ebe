package com.lorvelix.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.lorvelix.funtrading.ui.view.LoadingDialog;
import com.lorvelix.ui.view.DialogUtils;

/**
 * Base of the app's screens: a progress dialog, toasts, status bar colouring, and a Handler whose
 * messages arrive in handleContextMessage.
 */
public class QDActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    protected Dialog mProgressDialog;
    protected SystemBarTintManager mTintManager;
    protected boolean isDestory;
    protected boolean isMain;

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleContextMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTintManager = new SystemBarTintManager(this);
    }

    @Override
    protected void onDestroy() {
        isDestory = true;
        dismissProgressDialog();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Receives the messages sent to mHandler, and the hub events it is registered for. */
    protected void handleContextMessage(Message msg) {
    }

    public SystemBarTintManager getTintManager() {
        return mTintManager;
    }

    /** Dark status bar icons, for a light status bar. */
    protected void setStatusBarWhiteMode() {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Light status bar icons, for a dark status bar. */
    protected void setStatusBarDarkMode() {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void showProgressDialog(String text) {
        if (isFinishing() || isDestory) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = LoadingDialog.createLoadingDialog(this, text);
        } else {
            ((LoadingDialog) mProgressDialog).setLoadingText(text);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** A tip with a single confirm button that closes it. */
    protected void showConfrimTip(String text) {
        final Dialog[] tip = new Dialog[1];
        tip[0] = DialogUtils.generateDialog(this, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip[0].dismiss();
            }
        });
        tip[0].show();
    }

    protected void postRunOnUiThread(Runnable task) {
        mHandler.post(task);
    }
}
