/*
 * A password-change form with old, new and confirm fields that share one key listener and one text
 * watcher. The watcher enables Save only when all three fields hold at least six characters. Save
 * runs submitNewPassword, which checks that the new password matches the confirmation, differs
 * from the old one and passes InputValidator, and then calls UserRequest.changePassword. On
 * success the returned user, with the new password set on it, becomes SessionManager's current
 * user, and a dialog whose button closes the screen is shown.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.helper.PasswordKeyListener;
import com.lorvelix.funtrading.ui.tools.InputValidator;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;

public class ChangePasswordActivity extends QDActivity {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private TextView saveText;
    private View oldPwdToggle;
    private View newPwdToggle;
    private View confirmPwdToggle;
    private Dialog successDialog;

    private SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // s is the field just edited, so a short edit disables Save at once. Otherwise all
            // three lengths are checked: old 6, new 6 and confirm 5 characters still leaves Save
            // disabled.
            if (TextUtils.isEmpty(s) || s.length() < 6) {
                saveText.setEnabled(false);
            } else if (oldPwdEdit.getText().length() < 6 || newPwdEdit.getText().length() < 6
                    || confirmPwdEdit.getText().length() < 6) {
                saveText.setEnabled(false);
            } else {
                saveText.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_change_password);

        saveText = (TextView) findViewById(R.id.tv_right);
        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
        oldPwdToggle = findViewById(R.id.iv_pwd_vibility);
        newPwdToggle = findViewById(R.id.iv_new_pwd);
        confirmPwdToggle = findViewById(R.id.iv_pwd_confirm);

        saveText.setText("保存");
        saveText.setVisibility(View.VISIBLE);
        saveText.setEnabled(false);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("修改密码");
        findViewById(R.id.iv_left).setOnClickListener(clickListener);

        saveText.setOnClickListener(clickListener);
        oldPwdEdit.setKeyListener(digitsListener);
        newPwdEdit.setKeyListener(digitsListener);
        confirmPwdEdit.setKeyListener(digitsListener);

        oldPwdEdit.addTextChangedListener(passwordWatcher);
        newPwdEdit.addTextChangedListener(passwordWatcher);
        confirmPwdEdit.addTextChangedListener(passwordWatcher);

    }

    private void submitNewPassword() {
        // The checks run in order: mismatch first, then same-as-old, then the validator. Only the
        // first failing check is reported.
        if (!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
            ToastUtils.show(ChangePasswordActivity.this, "新密码输入不一致，请重试", Toast.LENGTH_SHORT);
        } else if (oldPwdEdit.getText().toString().equals(newPwdEdit.getText().toString())) {
            ToastUtils.show(ChangePasswordActivity.this, "新旧密码不能相同，请重试", Toast.LENGTH_SHORT);
        } else {
            // The request is sent only when validatePassword returns true.
            if(InputValidator.validatePassword(this, newPwdEdit.getText().toString())){
                showProgressDialog("");
                UserRequest userRequest = new UserRequest();
                userRequest.changePassword(oldPwdEdit.getText().toString(), newPwdEdit.getText().toString(), new UICallBack() {
                    @Override
                    public void onUICallBack(Object data) {
                        handlePasswordResult((LoginResult) data);
                    }

                    public void handlePasswordResult(LoginResult result) {
                        dismissProgressDialog();
                        // A result that is not a success changes nothing here; server error
                        // messages reach onTipError.
                        if (result != null && result.isSuccess()) {
                            // The new password is set on the returned user before that user
                            // replaces the session user, so the stored session holds the new
                            // password.
                            result.user.setUserPwd(newPwdEdit.getText().toString());
                            SessionManager.setCurrentUser(result.user);
                            showSuccessDialog();
                        }
                    }

                    @Override
                    protected void onTipError(String msg) {
                        // This one server message is replaced with a hint about the old password;
                        // other messages are shown unchanged.
                        if (msg.equals("用户名或密码错误")) {
                            msg = "原始密码输入有误，请重新输入";
                        }
                        ToastUtils.show(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    /**
     * One PasswordKeyListener instance is shared by all three fields. It is assigned when the
     * object is constructed, so it exists before onCreate attaches it.
     */
    private NumberKeyListener digitsListener = new PasswordKeyListener();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    submitNewPassword();
                    break;
            }
        }
    };

    private void showSuccessDialog(){
        // A new dialog is built for each success. Its button clears the field and then closes the
        // screen.
        successDialog = DialogUtils.generateDialog(this, "密码修改成功", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (successDialog != null) {
                    successDialog.dismiss();
                    successDialog = null;
                }
                finish();
            }
        });
        successDialog.show();
    }

}
