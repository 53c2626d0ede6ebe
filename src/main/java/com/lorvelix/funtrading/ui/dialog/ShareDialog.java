/*
 * Bottom share sheet with five platform buttons that slide in one after another and slide out
 * before the dialog closes. onCreate runs on the first super.show(); it inflates the layout, keeps
 * the button references and hides the buttons. show() then animates them in, which works only
 * because super.show() runs first and the references are no longer null. Cancel and back run the
 * same staggered hide and delay dismiss until it completes, while a tap outside cancels at once
 * without animation. Each button maps its view id to a SharePlatform and hands it, with this
 * dialog, to the ShareListener, which decides when to close.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lorvelix.common.util.ViewAnimator;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.funtrading.R;

public class ShareDialog extends Dialog{

    private View wxButton;
    private View pyqButton;
    private View qqButton;
    private View qzoneButton;
    private View wbButton;

    private ShareListener shareListener;

    /**
     * The two-argument form passes true for videoMode.
     */
    public ShareDialog(Context context, ShareListener shareListener) {
        this(context, shareListener, true);
    }

    public ShareDialog(Context context, ShareListener shareListener, boolean videoMode) {
        super(context, R.style.FullScreenDialog);
        this.shareListener = shareListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delays step by 50 ms from 0 to 200 and each hide lasts 500 ms, so the last one
                // ends at 700 ms, before the dismiss posted for 800 ms.
                ViewAnimator.hideAnimated(qqButton, 500, 0);
                ViewAnimator.hideAnimated(wxButton, 500, 50);
                ViewAnimator.hideAnimated(pyqButton, 500, 100);
                ViewAnimator.hideAnimated(wbButton, 500, 150);
                ViewAnimator.hideAnimated(qzoneButton, 500, 200);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 800);
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        wxButton = findViewById(R.id.btn_wx);
        pyqButton = findViewById(R.id.btn_pyq);
        qqButton = findViewById(R.id.btn_qq);
        qzoneButton = findViewById(R.id.btn_qqzone);
        wbButton = findViewById(R.id.btn_wb);
        wxButton.setOnClickListener(buttonClickListener);
        pyqButton.setOnClickListener(buttonClickListener);
        qqButton.setOnClickListener(buttonClickListener);
        qzoneButton.setOnClickListener(buttonClickListener);
        wbButton.setOnClickListener(buttonClickListener);

        // The buttons start invisible so the animations started in show() reveal them from a
        // hidden state.
        qqButton.setVisibility(View.INVISIBLE);
        wxButton.setVisibility(View.INVISIBLE);
        pyqButton.setVisibility(View.INVISIBLE);
        wbButton.setVisibility(View.INVISIBLE);
        qzoneButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Same sequence as the cancel button: the hides finish by 700 ms and dismiss follows at
        // 800 ms. super.onBackPressed is not called, so back never closes the dialog immediately.
        ViewAnimator.hideAnimated(qqButton, 500, 0);
        ViewAnimator.hideAnimated(wxButton, 500, 50);
        ViewAnimator.hideAnimated(pyqButton, 500, 100);
        ViewAnimator.hideAnimated(wbButton, 500, 150);
        ViewAnimator.hideAnimated(qzoneButton, 500, 200);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 800);
    }

    @Override
    public void show() {
        super.show();
        // Delays from 150 to 350 ms in 50 ms steps bring the buttons in one by one, each over 300
        // ms.
        ViewAnimator.showAnimated(qqButton, 300, 150);
        ViewAnimator.showAnimated(wxButton, 300, 200);
        ViewAnimator.showAnimated(pyqButton, 300, 250);
        ViewAnimator.showAnimated(wbButton, 300, 300);
        ViewAnimator.showAnimated(qzoneButton, 300, 350);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_qq:
                    // With a null listener, every button does nothing.
                    if(shareListener != null){
                        shareListener.onShare(ShareManager.SharePlatform.QQ, ShareDialog.this);
                    }
                    break;
                case R.id.btn_wx:
                    if(shareListener != null){
                        shareListener.onShare(ShareManager.SharePlatform.WX, ShareDialog.this);
                    }
                    break;
                case R.id.btn_pyq:
                    if(shareListener != null){
                        shareListener.onShare(ShareManager.SharePlatform.PYQ, ShareDialog.this);
                    }
                    break;
                case R.id.btn_wb:
                    if(shareListener != null){
                        shareListener.onShare(ShareManager.SharePlatform.WB, ShareDialog.this);
                    }
                    break;
                case R.id.btn_qqzone:
                    if(shareListener != null){
                        shareListener.onShare(ShareManager.SharePlatform.QZONE, ShareDialog.this);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public interface ShareListener{
        void onShare(ShareManager.SharePlatform platform, Dialog dialog);
    }
}
