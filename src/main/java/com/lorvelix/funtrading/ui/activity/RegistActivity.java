/*
 * Runs phone-number sign-up. The user picks a country code, types a phone number, a password and
 * an SMS code, and submitRegister sends them to the account API. Text watchers on all three fields
 * call updateSubmitState, which enables the next button only when each field reaches its minimum
 * length; the country result in onActivityResult changes the phone minimum and its length filter.
 * On a successful callback the login result, with the typed password added, is stored in
 * SessionManager, then the screen finishes and the main screen opens. Backing out with any text
 * entered asks for confirmation first.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.AppNavigator;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.PhoneUtils;
import com.lorvelix.url.UrlConfig;

public class RegistActivity extends QDActivity {
    private TextView btnNext;
    private UserRequest accountApi;
    private Dialog dialog;
    private ImageView ivPasswordVisibility;
    private TextView tvRegion, tvProvisions, tvVercode, tvCountry;
    private EditText etPhoneNum, etPassword, etVercode;
    private VerifyCodeSender verifyCodeSender;
    /**
     * Phone length needed to enable submit: 11 at start, and 5 once a country whose formatted code
     * is not 0086 is chosen.
     */
    private int phoneMinLength = 11;
    /**
     * Request codes tell the country picker result apart from the picture picker result in
     * onActivityResult.
     */
    private int requestCodeCountry = 1;
    private int requestCodeAvatar = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_fbcf27));
        setContentView(R.layout.layout_regist);
        ((TextView)findViewById(R.id.tv_title)).setText("注册账号");
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        btnNext = (TextView) findViewById(R.id.tv_next);
        // Submit starts disabled; only updateSubmitState can enable it, after every field has
        // content.
        btnNext.setEnabled(false);
        tvProvisions = (TextView) findViewById(R.id.tv_provisions);
        tvRegion = (TextView) findViewById(R.id.tv_region);
        tvCountry = (TextView) findViewById(R.id.tv_country);
        tvVercode = (TextView) findViewById(R.id.tv_vercode);
        ivPasswordVisibility = (ImageView) findViewById(R.id.iv_password_visiblity);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etPassword = (EditText) findViewById(R.id.et_password);
        etVercode = (EditText) findViewById(R.id.et_vercode);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setEnabled(false);
        btnNext.setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        findViewById(R.id.layout_country).setOnClickListener(clickListener);
        tvVercode.setOnClickListener(clickListener);
        ivPasswordVisibility.setOnClickListener(clickListener);
        etPhoneNum.addTextChangedListener(textWatcher);
        etVercode.addTextChangedListener(textWatcher);
        etPassword.setKeyListener(new PasswordKeyListener());
        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty password disables submit directly and hides the visibility toggle; a
                // non-empty one shows the toggle and leaves the full check to updateSubmitState.
                if (s == null || s.length() == 0) {
                    btnNext.setEnabled(false);
                    ivPasswordVisibility.setVisibility(View.INVISIBLE);
                } else {
                    ivPasswordVisibility.setVisibility(View.VISIBLE);
                    updateSubmitState();
                }
            }
        });

        // The span offsets below depend on this exact text: 13 to 17 covers 隐私政策 and 18 to 22
        // covers 服务条款, end exclusive, so any change to the wording means recounting both ranges.
        SpannableString ss = new SpannableString("注册即代表你同意Happy隐私政策及服务条款");
        ClickableSpan clickableSpanPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(getContext(), UrlConfig.getServer() + "/web/happy/app/private");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is set and super is not called, so the underline that
                // ClickableSpan draws by default is not applied.
                ds.setColor(getResources().getColor(R.color.color_fcf9f8));
            }
        };
        // Tapping 隐私政策 opens the server's private page in a web view.
        ss.setSpan(clickableSpanPolicy, 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(getContext(), UrlConfig.getServer() + "/web/happy/app/terms");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_fcf9f8));
            }
        };
        // Tapping 服务条款 opens the server's terms page in a web view.
        ss.setSpan(clickableSpanTerms, 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvProvisions.setText(ss);
        // LinkMovementMethod is what passes taps to the spans' onClick; without it the links do
        // not react.
        tvProvisions.setMovementMethod(LinkMovementMethod.getInstance());
        etPhoneNum.requestFocus();
    }


    /**
     * Creates the UserRequest on first use and reuses it for later calls.
     */
    private UserRequest getAccountApi() {
        if (accountApi == null) {
            accountApi = new UserRequest();
        }
        return accountApi;
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    onBackPressed();
                    break;
                // Opens SelectPicturesActivity in mode 0 and expects its result under
                // requestCodeAvatar.
                case R.id.btn_avatar: {
                    Intent i = new Intent(getContext(), SelectPicturesActivity.class);
                    i.putExtra("mode", 0);
                    i.putExtra("title", "相册");
                    startActivityForResult(i, requestCodeAvatar);
                    break;
                }
                case R.id.iv_password_visiblity:
                    // Toggles between input type 1, the plain text class, and 129, the text class
                    // with the password variation, which masks the characters.
                    if (1 != etPassword.getInputType()) {
                        etPassword.setInputType(1);
                    } else {
                        etPassword.setInputType(129);
                    }
                    int newInputType = etPassword.getInputType();
                    // setInputType installs the platform's own key listener, and setKeyListener in
                    // turn resets the input type from the listener, so the custom listener is put
                    // back first and setRawInputType then restores the chosen type without
                    // replacing the listener again.
                    etPassword.setKeyListener(new PasswordKeyListener());
                    etPassword.setRawInputType(newInputType);
                    // Puts the cursor after the last character once the type has changed.
                    etPassword.setSelection(etPassword.getText().length());
                    break;
                case R.id.tv_vercode:
                    sendVerifyCode();
                    break;
                case R.id.layout_country:
                    openCountryPicker();
                    break;
                case R.id.tv_next:
                    submitRegister();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Any character in any of the three fields brings up the confirm dialog; back closes the
        // screen directly only when all three are empty.
        if (etPhoneNum.getText().length()> 0 || etPassword.getText().length()> 0 || etVercode.length() > 0) {
            // The dialog is kept in a field so that both button listeners can dismiss it; 是 also
            // finishes the screen, while 否 only closes the dialog.
            dialog = DialogUtils.generateDialog(getContext(), "确认放弃注册吗？", "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private void openCountryPicker() {
        Intent i = new Intent(this, CountryCodeActivity.class);
        startActivityForResult(i, requestCodeCountry);
    }

    /**
     * Shared by the phone and code fields: empty input disables submit at once, and anything else
     * goes through the full length check.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (s == null|| s.length() == 0) {
                btnNext.setEnabled(false);
            } else {
                updateSubmitState();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country result carries the numeric code and the country name; the code is shown with
        // a leading plus.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeCountry) {
            String region = data.getStringExtra("code");
            String cn = data.getStringExtra("cname");
            tvRegion.setText("+"+region);
            tvCountry.setText(cn);
            // When the formatted code is 0086 the number needs 11 characters and is capped at 11;
            // for any other code 5 are enough and up to 13 may be typed. The submit state is then
            // recomputed with the new minimum.
            if (!PhoneUtils.formatCountryCode(region).equals("0086")) {
                phoneMinLength = 5;
                etPhoneNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
            } else {
                phoneMinLength = 11;
                etPhoneNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
            }
            updateSubmitState();
        } else if (resultCode == Activity.RESULT_OK && requestCode == requestCodeAvatar) {
        }
    }

    private void submitRegister() {
        // Kept final so the callback can copy the typed password into the returned user.
        final String password = etPassword.getText().toString();
        // Returns without sending anything when either validator rejects the phone or the
        // password; these checks go beyond the length-only test that enabled the button.
        if (!InputValidator.validatePhone(getContext(), etPhoneNum.getText().toString())
                || !InputValidator.validatePassword(getContext(), password)) return;

        showProgressDialog("");
        // The jid is the formatted country code followed by the typed number; it is saved as the
        // last phone before the request is sent.
        String jid = getFullPhone();
        String vercode = etVercode.getText().toString();

        String device_id = DisplayUtils.getDeviceId();
        FileUtils.saveLastPhone(jid);
        getAccountApi().register(jid, password, vercode, device_id, new UICallBack() {
            @Override
            public void onUICallBack(Object uiData) {
                handleResult((LoginResult) uiData);
            }

            public void handleResult(LoginResult result) {

                // On success the typed password is put into the returned user before the whole
                // result is saved, and onRegisterSuccess then ends the flow.
                if (result != null && result.isSuccess()) {
                    result.user.setUserPwd(password);
                    SessionManager.saveLoginResult(result);
                    onRegisterSuccess();
                }
            }

            @Override
            protected void onTipError(String tip) {
                dismissProgressDialog();
                ToastUtils.show(getContext(), tip, Toast.LENGTH_SHORT);
            }
        });
    }

    private void onRegisterSuccess() {
        // runOnUiThread makes the dialog, toast and navigation run on the main thread whatever
        // thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtils.show(getContext(), "恭喜你，注册成功啦！", Toast.LENGTH_SHORT);
                // RESULT_OK tells the caller that sign-up succeeded, and is set before this screen
                // finishes and the main screen opens.
                setResult(Activity.RESULT_OK);
                finish();
                AppNavigator.startMain(RegistActivity.this);
            }
        });
    }

    /**
     * Strips the plus from the region label, formats the code and appends the typed number; for a
     * label of +86 and a number of 13800000000, the result is the formatted code followed by
     * 13800000000.
     */
    private String getFullPhone() {
        String region = tvRegion.getText().toString().replace("+", "");
        return PhoneUtils.formatCountryCode(region) + etPhoneNum.getText().toString();
    }

    private void sendVerifyCode() {
        // Created once and reused for later taps; the last argument is true here, while the
        // password reset screen passes false.
        if (verifyCodeSender == null) {
            verifyCodeSender = new VerifyCodeSender(tvRegion, etPhoneNum, tvVercode, true);
        }

        verifyCodeSender.send(getContext());
    }

    private Context getContext() {
        return this;
    }

    /**
     * Enables submit only when the phone has at least phoneMinLength characters, the password at
     * least 6 and the code at least 1; with the default minimum, 11, 6 and 4 characters enable it,
     * while a 10-character phone does not.
     */
    private void updateSubmitState() {
        if (etPhoneNum.getText().length() >= phoneMinLength && etPassword.getText().length() >= 6 && etVercode.getText().length() > 0) {
            btnNext.setEnabled(true);
        } else {
            btnNext.setEnabled(false);
        }
    }
}
