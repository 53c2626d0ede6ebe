/*
 * Holds the region, phone and button views for one form. send validates the phone, joins the
 * formatted region code and the phone into one number, disables the button, and asks
 * UserRequest.getAuthCode for a code. A successful result shows a toast and starts a 60 s
 * countdown on the button, which re-enables it at the end; any other result re-enables it at once.
 * The button stays disabled while a request or countdown runs, so a second tap can't start
 * another.
 */
package com.lorvelix.funtrading.ui.helper;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.funtrading.ui.tools.InputValidator;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.util.PhoneUtils;

/**
 * Asks the server to text a verify code to the number in the region and phone fields, then counts
 * 60 seconds down on the send button. forRegister picks a code for a new number (register, bind)
 * or for an existing account (reset password).
 */
public class VerifyCodeSender {
    private TextView regionView;
    private EditText phoneEdit;
    private TextView sendButton;
    private boolean forRegister;

    public VerifyCodeSender(TextView regionView, EditText phoneEdit, TextView sendButton, boolean forRegister) {
        this.regionView = regionView;
        this.phoneEdit = phoneEdit;
        this.sendButton = sendButton;
        this.forRegister = forRegister;
    }

    public void send(final Context context) {
        String phone = phoneEdit.getText().toString();
        // An invalid phone stops here, before the button is disabled or any request is sent.
        if (!InputValidator.validatePhone(context, phone)) {
            return;
        }
        // The "+" is stripped before formatCountryCode: "+86" is passed as "86", and the result is
        // prefixed to the phone digits.
        String mobile = PhoneUtils.formatCountryCode(regionView.getText().toString().replace("+", "")) + phone;
        sendButton.setEnabled(false);
        // The code type is "1" when forRegister is true and "2" otherwise.
        new UserRequest().getAuthCode(mobile, "android", forRegister ? "1" : "2", new UICallBack<BaseResult>() {
            @Override
            public void onUICallBack(BaseResult result) {
                if (result != null && result.isSuccess()) {
                    ToastUtils.show(context, "验证码已发送", Toast.LENGTH_SHORT);
                    startCountDown();
                } else {
                    // A null or unsuccessful result re-enables the button right away so the user
                    // can try again.
                    sendButton.setEnabled(true);
                }
            }

            @Override
            protected void onTipError(String error) {
                ToastUtils.show(context, error, Toast.LENGTH_SHORT);
            }
        });
    }

    private void startCountDown() {
        // 60000 ms in total, with a tick every 1000 ms.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder: 59,800 ms left shows "59s".
                sendButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                sendButton.setText("重新获取");
                // The button is enabled again only when the countdown ends.
                sendButton.setEnabled(true);
            }
        }.start();
    }
}
