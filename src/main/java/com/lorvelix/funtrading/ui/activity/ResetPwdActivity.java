/*
 * Resets a password by phone number. The number may arrive prefilled from the launching intent,
 * the user adds an SMS code and a new password, and submitResetPassword sends them through
 * UserRequest.resetPassword. Text watchers call updateFinishState, which enables the finish button
 * only when every field reaches its minimum length; a country picked in onActivityResult changes
 * that phone minimum and its length cap. After a successful reset, a dialog that cannot be
 * cancelled returns the region, phone and new password to the caller as RESULT_OK extras and
 * finishes.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.helper.PasswordKeyListener;
import com.lorvelix.funtrading.ui.helper.VerifyCodeSender;
import com.lorvelix.funtrading.ui.tools.InputValidator;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.ui.activity.CountryCodeActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.util.KeyboardUtils;
import com.lorvelix.util.PhoneUtils;

public class ResetPwdActivity extends QDActivity {
    private Button btnFinish;
    private UserRequest accountApi;
    private View ivPasswordVisibility;
    private TextView tvRegion, tvVercode;
    private EditText etPhoneNum, etPassword, etVercode;
    private VerifyCodeSender verifyCodeSender;
    /**
     * Phone length needed to enable finish: 11 by default, and 5 after a country whose formatted
     * code is not 0086 is picked.
     */
    private int minPhoneLength = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintResource(R.color.color_fcf9f8);
        setContentView(R.layout.layout_reset_pwd);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        titleView.setText("重置密码");

        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        btnFinish.setOnClickListener(clickListener);
        // Starts disabled; only updateFinishState can enable it.
        btnFinish.setEnabled(false);

        tvRegion = (TextView) findViewById(R.id.tv_region);
        tvVercode = (TextView) findViewById(R.id.tv_vercode);
        ivPasswordVisibility = findViewById(R.id.iv_password_visiblity);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etPassword = (EditText) findViewById(R.id.et_password);
        etVercode = (EditText) findViewById(R.id.et_vercode);

        tvRegion.setOnClickListener(clickListener);
        tvVercode.setOnClickListener(clickListener);
        ivPasswordVisibility.setOnClickListener(clickListener);
        etPassword.setKeyListener(new PasswordKeyListener());
        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty password disables finish and hides the visibility toggle; otherwise the
                // toggle shows and the full length check decides.
                if (s == null || s.length() == 0) {
                    btnFinish.setEnabled(false);
                    ivPasswordVisibility.setVisibility(View.INVISIBLE);
                } else {
                    ivPasswordVisibility.setVisibility(View.VISIBLE);
                    updateFinishState();
                }
            }
        });

        // Watchers are attached before the prefilled number is set, so setting it below already
        // runs the length check.
        etVercode.addTextChangedListener(textWatcher);
        etPhoneNum.addTextChangedListener(textWatcher);

        Intent i = getIntent();
        // The mobile extra, when given, prefills the phone field.
        String phone = i.getStringExtra("mobile");
        etPhoneNum.setText(phone);
        // After 300 ms, focuses the phone field if it is still empty and otherwise the code field,
        // and opens the keyboard on it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (etPhoneNum.getText().length() == 0) {
                    etPhoneNum.requestFocus();
                    KeyboardUtils.showKeyboard(etPhoneNum);
                } else {
                    etVercode.requestFocus();
                    KeyboardUtils.showKeyboard(etVercode);
                }
            }
        }, 300);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_region:
                    openCountryPicker();
                    break;
                case R.id.iv_password_visiblity:
                    // Switches between input type 1, plain text, and 129, text with the masking
                    // password variation.
                    if (1 != etPassword.getInputType()) {
                        etPassword.setInputType(1);
                    } else {
                        etPassword.setInputType(129);
                    }
                    int newInputType = etPassword.getInputType();
                    // setInputType swaps in the platform key listener, and setKeyListener resets
                    // the input type, so the custom listener goes back first and setRawInputType
                    // then restores the chosen type.
                    etPassword.setKeyListener(new PasswordKeyListener());
                    etPassword.setRawInputType(newInputType);
                    etPassword.setSelection(etPassword.getText().length());
                    break;
                case R.id.tv_vercode:
                    sendVerifyCode();
                    break;
                case R.id.btn_finish:
                    submitResetPassword();
                    break;
            }
        }
    };

    /**
     * check if btn finish can be enable
     */
    private void updateFinishState() {
        // Example with the default minimum: an 11-character phone, a 6-character password and any
        // code enable finish; a 5-character password keeps it disabled.
        if (etPhoneNum.getText().length() >= minPhoneLength && etPassword.getText().length() >= 6 && etVercode.getText().length() > 0) {
            btnFinish.setEnabled(true);
        } else {
            btnFinish.setEnabled(false);
        }
    }

    private void submitResetPassword() {
        String password = etPassword.getText().toString();
        // Returns without a request when the validators reject the phone or the password.
        if (!InputValidator.validatePhone(getContext(), etPhoneNum.getText().toString())
                || !InputValidator.validatePassword(getContext(), password)) return;
        showProgressDialog("");
        getAccountApi().resetPassword(getFullPhone(), password, etVercode.getText().toString(), new UICallBack() {

            @Override
            public void onUICallBack(Object uiData) {
                handleResult((BaseResult) uiData);
            }

            public void handleResult(BaseResult result) {
                // The progress dialog is closed before the result is checked, so it goes away for
                // both success and failure results.
                dismissProgressDialog();
                if (result != null && result.isSuccess())  {
                    Dialog dialog = DialogUtils.generateDialog(getContext(), "重置密码成功", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            // The region is returned as displayed, with its plus, and the mobile
                            // as the bare number, so the caller can fill its own login fields.
                            intent.putExtra("region", tvRegion.getText().toString());
                            intent.putExtra("mobile", etPhoneNum.getText().toString());
                            intent.putExtra("pwd", etPassword.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                    // Neither back nor a touch outside closes it, so the only way out is the
                    // button that sets the result and finishes.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }

            @Override
            protected void onTipError(String tip) {
                // Shows the server's error tip as a short toast.
                ToastUtils.show(getContext(), tip, Toast.LENGTH_SHORT);
            }
        });
    }

    private UserRequest getAccountApi() {
        if (accountApi == null) {
            accountApi = new UserRequest();
        }
        return accountApi;
    }

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (s == null || s.length() == 0) {
                btnFinish.setEnabled(false);
            } else {
                updateFinishState();
            }
        }
    };

    private void sendVerifyCode() {
        if (verifyCodeSender == null) {
            // Created once and reused; the last argument is false here, while registration passes
            // true.
            verifyCodeSender = new VerifyCodeSender(tvRegion, etPhoneNum, tvVercode, false);
        }
        verifyCodeSender.send(getContext());
    }

    private Context getContext() {
        return this;
    }

    /**
     * Same construction as the login jid: the formatted country code from the label without its
     * plus, followed by the typed number.
     */
    private String getFullPhone() {
        String region = tvRegion.getText().toString().replace("+", "");
        return PhoneUtils.formatCountryCode(region) + etPhoneNum.getText().toString();
    }

    private void openCountryPicker() {
        Intent i = new Intent(this, CountryCodeActivity.class);
        // This is the only request this screen starts, so onActivityResult does not check the
        // request code.
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every OK result is treated as a country pick and shown with a leading plus.
        if (resultCode == RESULT_OK) {
            String region = data.getStringExtra("code");
            tvRegion.setText("+" + region);
            // A formatted code of 0086 requires and caps 11 characters; any other code needs 5 and
            // allows up to 13, after which the finish state is recomputed.
            if (!PhoneUtils.formatCountryCode(region).equals("0086")) {
                minPhoneLength = 5;
                etPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            } else {
                minPhoneLength = 11;
                etPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            }
            updateFinishState();
        }
    }
}
