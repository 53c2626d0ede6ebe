/*
 * Binds a phone number and password to the signed-in user. One shared click listener routes the
 * back, confirm, region, password-toggle and verification-code views. Confirm runs bindMobile,
 * which checks the phone, the password and the code length before sending the region-prefixed
 * phone to UserRequest.bindMobile. On success the server's pwd, the full phone and the typed
 * password are written into SessionManager's current user, and the screen closes. Picking a region
 * opens CountryCodeActivity, and onActivityResult updates the region label and the phone field's
 * length filter.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.helper.PasswordKeyListener;
import com.lorvelix.funtrading.ui.helper.VerifyCodeSender;
import com.lorvelix.funtrading.ui.tools.InputValidator;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.ui.activity.CountryCodeActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.PhoneUtils;

public class BindMobileActivity extends QDActivity {

    /**
     * Request code that onActivityResult matches to recognise the result from CountryCodeActivity.
     */
    private int regionRequestCode = 0x01;
    private int maxPhoneLength = 11;

    private EditText phoneNumEdit;
    private EditText passwordEdit;
    private EditText vercodeEdit;
    private TextView regionText;
    private TextView vercodeText;
    private TextView confirmText;
    private ImageView passwordToggle;
    private UserRequest userRequest;
    private VerifyCodeSender codeSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();

        setContentView(R.layout.layout_bind_activity);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("绑定手机");
        findViewById(R.id.iv_left).setOnClickListener(clickListener);

        phoneNumEdit = (EditText) findViewById(R.id.et_phone_num);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        vercodeEdit = (EditText) findViewById(R.id.et_vercode);
        regionText = (TextView) findViewById(R.id.tv_region);
        vercodeText = (TextView) findViewById(R.id.tv_vercode);
        passwordToggle = (ImageView) findViewById(R.id.iv_password_visiblity);
        confirmText = (TextView) findViewById(R.id.btn_confirm);

        vercodeText.setOnClickListener(clickListener);
        regionText.setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);
        confirmText.setOnClickListener(clickListener);

        passwordEdit.setKeyListener(new PasswordKeyListener());
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The visibility toggle shows only while the password has text. INVISIBLE rather
                // than GONE keeps its space in the layout, so the field does not shift as text
                // appears.
                if (s != null && s.length() != 0) {
                    passwordToggle.setVisibility(View.VISIBLE);
                } else {
                    passwordToggle.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void bindMobile(){
        if (InputValidator.validatePhone(getActivityContext(), phoneNumEdit.getText().toString())) {
            if (InputValidator.validatePassword(getActivityContext(), passwordEdit.getText().toString())) {
                // Only the length is checked here, so "123" is rejected locally and "1234" or
                // longer goes to the server.
                if (vercodeEdit.getText().length() < 4) {
                    ToastUtils.show(getActivityContext(), "验证码错误", Toast.LENGTH_SHORT);
                } else {
                    // handleBindResult dismisses this dialog on both success and failure.
                    showProgressDialog("");
                    getUserRequest().bindMobile(getFullPhone(), passwordEdit.getText().toString(), vercodeEdit.getText().toString(), new UICallBack() {
                        @Override
                        public void onUICallBack(Object data) {
                            handleBindResult((LoginResult) data);
                        }

                        public void handleBindResult(LoginResult result) {
                            dismissProgressDialog();
                            if (result != null && result.isSuccess()) {
                                // The fields are changed on the object SessionManager returns, and
                                // then the same object is passed back to setCurrentUser so the
                                // changed user is stored.
                                SessionManager.getCurrentUser().pwd = result.user.pwd;
                                // getFullPhone is read again here, so it reflects the region label
                                // and number as they are when the response arrives.
                                SessionManager.getCurrentUser().mobile = getFullPhone();
                                SessionManager.getCurrentUser().setUserPwd(passwordEdit.getText().toString());
                                SessionManager.setCurrentUser(SessionManager.getCurrentUser());
                                ToastUtils.show(getActivityContext(), "已绑定", Toast.LENGTH_SHORT);
                                finish();
                            } else {
                                ToastUtils.show(getActivityContext(), "绑定失败，请重试", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }
    }

    private String getFullPhone() {
        // Strips the "+" that onActivityResult adds to the label and lets PhoneUtils format the
        // code, then appends the digits as typed. For example, a label of "+86" with number
        // "13800000000" sends "86" to formatCountryCode and appends "13800000000" to its result.
        return PhoneUtils.formatCountryCode(regionText.getText().toString().replace("+", "")) + phoneNumEdit.getText().toString();
    }

    private void requestVerCode() {
        // The sender is created on the first tap and reused on later taps, so it keeps working
        // with the same region, phone and code views.
        if (codeSender == null) {
            codeSender = new VerifyCodeSender(regionText, phoneNumEdit, vercodeText, true);
        }
        codeSender.send(getActivityContext());
    }

    private UserRequest getUserRequest() {
        if (userRequest == null) {
            userRequest = new UserRequest();
        }
        return userRequest;
    }

    private Context getActivityContext(){
        return BindMobileActivity.this;
    }

    private void chooseRegion() {
        Intent intent = new Intent(this, CountryCodeActivity.class);
        startActivityForResult(intent, regionRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or a cancelled pick, leave the label and the filter
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == regionRequestCode) {
            String code = data.getStringExtra("code");
            regionText.setText("+" + code);
            // Only the formatted code "0086" limits the number to 11 characters; every other
            // region allows 13. setFilters replaces any earlier filter, so switching regions back
            // and forth does not stack limits.
            if (!PhoneUtils.formatCountryCode(code).equals("0086")) {
                maxPhoneLength = 5;
                phoneNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            } else {
                maxPhoneLength = 11;
                phoneNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.btn_confirm:
                    bindMobile();
                    break;
                case R.id.tv_region:
                    chooseRegion();
                    break;
                case R.id.iv_password_visiblity:
                    // The type switches between plain text and the password variation, so each tap
                    // flips whether the characters are masked.
                    if (InputType.TYPE_CLASS_TEXT != passwordEdit.getInputType()) {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    int newInputType = passwordEdit.getInputType();
                    // setInputType installs a default key listener, and setKeyListener resets the
                    // input type from its listener. So the new type is saved first, the password
                    // listener is attached again, and the saved type is put back with
                    // setRawInputType, which does not replace the listener.
                    passwordEdit.setKeyListener(new PasswordKeyListener());
                    passwordEdit.setRawInputType(newInputType);
                    // The cursor is moved to the end of the text after the type change.
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    break;
                case R.id.tv_vercode:
                    requestVerCode();
                    break;
            }
        }
    };


}
