/*
 * Asks the user to authorize WeChat login. On confirm it checks that WeChat is installed, fetches
 * a token from ThirdPartyAuthManager, then logs in to the app server with that token and the
 * device id. It reuses the location-request layout, rewriting its icon, text and button labels.
 * The dialog closes as soon as confirm is tapped; the rest of the flow reports through the host
 * activity's progress dialog, toasts, and new dialogs built from this dialog's context.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.ThirdPartyAuthManager;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.WXTokenInfo;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.util.WeChatUtils;
import com.lorvelix.util.DisplayUtils;

public class WechatLoginDialog extends Dialog {
    private QDActivity activity;

    public WechatLoginDialog(QDActivity activity) {
        super(activity, R.style.FullScreenDialog_ScaleIn);
        this.activity = activity;

        setContentView(R.layout.layout_request_location);

        // Gives the full-screen window the app's mask drawable as its background.
        getWindow().setBackgroundDrawableResource(R.drawable.global_bg_mask);

        ImageView icon = (ImageView) findViewById(R.id.iv_icon);
        icon.setImageResource(R.drawable.img_wechat);

        TextView contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setText("授权微信登录小豆后\n才能使用邀请微信好友的功能");

        TextView confirmButton = (TextView) findViewById(R.id.btn_confirm);
        confirmButton.setText("授权微信登录");

        TextView cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelButton.setText("跳过");

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the dismiss. Its callbacks use only the activity and
                // the context, never this dialog's views.
                requestWechatLogin();
                dismiss();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void requestWechatLogin() {
        // Without WeChat the flow stops with a toast, before any progress dialog is shown.
        if (!WeChatUtils.isWeChatInstalled()) {
            activity.showToast("请先安装微信");
            return;
        }

        // This progress dialog is dismissed on the null-token path, on a failed token fetch, and
        // when a login result arrives.
        activity.showProgressDialog("");
        ThirdPartyAuthManager.getInstance().requestToken(new NetCallback() {
            @Override
            public void onSuccess(final Object msg) {
                onWeChatInfoLoaded((WXTokenInfo) msg);
            }

            @Override
            public void onFailed(Object msg) {
                onWeChatInfoFailed((String) msg);
            }


            private void onWeChatInfoLoaded(WXTokenInfo tokenInfo) {
                // A null token is handled like a failed fetch: the progress closes and an error
                // toast shows.
                if (tokenInfo != null) {
                    UserRequest userApi = new UserRequest();
                    userApi.loginByWechat(tokenInfo.accessToken,
                            tokenInfo.expiresIn,
                            tokenInfo.refreshToken,
                            tokenInfo.openId,
                            DisplayUtils.getDeviceId(),
                            new UICallBack() {
                                @Override
                                public void onUICallBack(Object msg) {
                                    onLoginResult((LoginResult) msg);
                                }

                                public void onLoginResult(LoginResult result) {
                                    activity.dismissProgressDialog();

                                    // A successful result becomes the current session user before
                                    // the confirmation dialog shows. A failed result with no tip
                                    // just closes the progress.
                                    if (result != null && result.isSuccess()) {
                                        SessionManager.setCurrentUser(result.user);
                                        Dialog dialog = DialogUtils.generateDialog(WechatLoginDialog.this.getContext(),
                                                "已授权微信登录，现在可以使用邀请微信好友的功能", "确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                    }
                                }

                                @Override
                                protected void onTipError(String tip) {
                                    Dialog dialog = DialogUtils.generateDialog(WechatLoginDialog.this.getContext(), tip, "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            });

                } else {
                    activity.dismissProgressDialog();
                    ToastUtils.showError(WechatLoginDialog.this.getContext(), "获取微信信息失败，请重试", Toast.LENGTH_SHORT);
                }
            }

            public void onWeChatInfoFailed(final String tip) {
                // Runs the progress dismissal and the toast on the UI thread; an empty tip falls
                // back to the generic retry message.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        ToastUtils.showError(WechatLoginDialog.this.getContext(), TextUtils.isEmpty(tip) ? "获取微信信息失败，请重试" : tip, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
}
