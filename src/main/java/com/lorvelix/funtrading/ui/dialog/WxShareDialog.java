/*
 * Two-button share sheet limited to the WX and PYQ platforms that pops the buttons in when shown
 * and pops them out before closing. Views are bound in onCreate, which the first super.show()
 * triggers, so show() can hide and animate them afterwards. Cancel goes through onBackPressed, so
 * both exits share the same animated close. Each button passes its platform and this dialog to the
 * ShareListener.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lorvelix.common.util.ViewAnimator;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.funtrading.R;

public class WxShareDialog extends Dialog {

    private View wxButton;
    private View pyqButton;

    private ShareDialog.ShareListener shareListener;

    public WxShareDialog(Context context, ShareDialog.ShareListener shareListener, boolean videoMode) {
        super(context, R.style.FullScreenDialog);
        this.shareListener = shareListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_wx);

        wxButton = findViewById(R.id.btn_wx);
        pyqButton = findViewById(R.id.btn_pyq);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        wxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener != null){
                    shareListener.onShare(ShareManager.SharePlatform.WX, WxShareDialog.this);
                }
            }
        });
        pyqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener != null){
                    shareListener.onShare(ShareManager.SharePlatform.PYQ, WxShareDialog.this);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        wxButton.setVisibility(View.INVISIBLE);
        pyqButton.setVisibility(View.INVISIBLE);
        // Each pop-in lasts 300 ms, one starting at 100 ms and the other at 150 ms.
        ViewAnimator.popIn(wxButton, 300, 100);
        ViewAnimator.popIn(pyqButton, 300, 150);
    }

    @Override
    public void onBackPressed() {
        ViewAnimator.popOut(wxButton, 500, 0);
        ViewAnimator.popOut(pyqButton, 500, 50);
        // The second pop-out ends at 50 + 500 = 550 ms, so dismissing at 600 ms lets both finish.
        // super.onBackPressed is not called.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 600);
    }
}
