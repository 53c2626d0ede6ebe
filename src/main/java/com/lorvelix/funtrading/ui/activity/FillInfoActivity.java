/*
 * Collects the user's avatar, nickname, gender and a province value and submits them to the
 * server. onCreate fills in fields from the session and wires one click listener and one text
 * watcher that the name, gender and location views share. The watcher and updateFinishButton keep
 * the finish button enabled only while every required field holds a value. Pressing finish runs
 * submitInfo, which settles the avatar first and then calls saveInfo. saveInfo either opens
 * MainActivity directly or, when the session has no user info yet, logs in again through
 * loginAfterRegister before moving on.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.engine.EngineManager;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.callback.DataCallback;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.dialog.BirthdayPickerDialog;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.util.Logger;
import com.lorvelix.util.PhoneUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.AppNavigator;
import com.lorvelix.util.FileUtils;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.MomentResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.util.KeyboardUtils;
import com.lorvelix.ui.view.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class FillInfoActivity extends QDActivity {

    private TextView genderView;
    private TextView starView;

    private ImageView takeAvatarView;
    private ImageView avatarView;
    private EditText nameEdit;
    private TextView finishButton;
    private Dialog sexDialog;

    /**
     * Picker whose selected string is stored in province. showLocationPicker creates it on first
     * use and reuses it after that.
     */
    private BirthdayPickerDialog locationDialog;

    /**
     * Local file of the avatar to upload. It is set either by a photo picked in
     * SelectPicturesActivity or by the disk-cache file of a third-party avatar once that image
     * finishes loading.
     */
    private String photoPath;
    /**
     * Avatar already known to the server. When it is non-empty, submitInfo resubmits it instead of
     * uploading photoPath. Picking a new photo clears it.
     */
    private String remoteAvatarUrl;
    private String province;
    private String city;
    /**
     * Request code passed to SelectPicturesActivity. onActivityResult acts only on results that
     * come back with this same value.
     */
    private int requestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fill_info);

        getTintManager().setStatusBarTintResource(R.color.color_fd4c67);

        genderView = (TextView) findViewById(R.id.tv_sex);
        starView = (TextView) findViewById(R.id.tv_star);
        avatarView = (ImageView) findViewById(R.id.btn_avatar);
        nameEdit = (EditText) findViewById(R.id.et_name);
        finishButton = (TextView) findViewById(R.id.btn_finish);
        takeAvatarView = (ImageView) findViewById(R.id.btn_take_avatar);


        ((TextView) findViewById(R.id.tv_title)).setText("个人资料");
        findViewById(R.id.iv_left).setVisibility(View.GONE);

        finishButton.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);


        genderView.setOnClickListener(clickListener);
        starView.setOnClickListener(clickListener);

        // One watcher covers all three views. Emptying any of them disables finish at once, and
        // any other change rechecks every required field.
        genderView.addTextChangedListener(nameWatcher);
        starView.addTextChangedListener(nameWatcher);
        nameEdit.addTextChangedListener(nameWatcher);
        // Pressing Next on the keyboard moves straight to the gender choice. Returning true
        // consumes every editor action, not only Next.
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 5 is IME_ACTION_NEXT
                if (actionId == 5) {
                    showSexDialog();
                }
                return true;
            }
        });

        // Fields are filled in only when the session already holds user info. Without it, every
        // field starts empty.
        if (SessionManager.getCurrentUserInfo() != null) {
            // A server-side avatar takes precedence. It is kept in remoteAvatarUrl so submitInfo
            // resubmits it without an upload, and the take-avatar placeholder is hidden.
            if (!TextUtils.isEmpty(SessionManager.getCurrentUserInfo().avatar)) {
                remoteAvatarUrl = SessionManager.getCurrentUserInfo().avatar;
                AvatarLoader.loadAvatar(avatarView, SessionManager.getCurrentUserInfo());
                takeAvatarView.setVisibility(View.GONE);
            } else {
                // With no server avatar, the current user's third-party avatar is displayed if it
                // has one.
                if (!TextUtils.isEmpty(SessionManager.getCurrentUser().third_avatar)) {
                    ImageLoader.getInstance().displayImage(SessionManager.getCurrentUser().third_avatar, avatarView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The image loader's disk-cache file for this URI becomes photoPath.
                            // Because remoteAvatarUrl stays empty, finishing uploads this file
                            // just like a picked photo.
                            String filename = ImageLoader.getInstance().getDiskCache().get(imageUri).getAbsolutePath();
                            Logger.info("fill_info", filename);
                            takeAvatarView.setVisibility(View.GONE);
                            photoPath = filename;
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
            if (!TextUtils.isEmpty(SessionManager.getCurrentUserInfo().nickname)) {
                nameEdit.setText(SessionManager.getCurrentUserInfo().nickname);
            }

            if (!TextUtils.isEmpty(SessionManager.getCurrentUserInfo().gender)) {
                // The stored gender value is converted for display by UserInfo.getGender.
                // toGenderCode later turns the displayed text back into a code.
                genderView.setText(UserInfo.getGender(SessionManager.getCurrentUserInfo().gender));
            }

        }

        // This runs 300 ms later on mHandler, not immediately. The cursor is placed after any
        // filled-in nickname, so typing appends to it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEdit.requestFocus();
                nameEdit.setSelection(nameEdit.length());
                KeyboardUtils.showKeyboard(nameEdit);
            }
        }, 300);
    }

    /**
     * Sets the engine's logged-in flag. Both success paths call it just before opening
     * MainActivity.
     */
    private void markLoggedIn() {
        EngineManager.getInstance().setLoggedIn(true);
    }

    /**
     * The dialog and its listener are built once; later calls only show it again. The selection is
     * stored in province before updateLocationText runs, so the watcher fired by starView's text
     * change already sees the new province.
     */
    private void showLocationPicker() {
        if (locationDialog == null) {
            locationDialog = new BirthdayPickerDialog(getContext());
            locationDialog.setOnBirthdaySelectedListener(new BirthdayPickerDialog.OnBirthdaySelectedListener() {
                @Override
                public void onBirthdaySelected(String birthday) {
                    province = birthday;
                    updateLocationText();
                }
            });
        }
        locationDialog.show();
    }

    /**
     * Joins province and city with two spaces and skips empty parts. For example, province A with
     * city null gives A, and both set gives A  B.
     */
    private void updateLocationText() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(province)) {
            builder.append(province);
        }
        if (!TextUtils.isEmpty(city)) {
            builder.append("  ").append(city);
        }
        starView.setText(builder.toString());

    }

    /**
     * Only the exact text 男 maps to m. Any other text, including an empty gender view, maps to f.
     */
    private String toGenderCode(String gender) {
        return gender.equals("男") ? "m" : "f";

    }

    /**
     * The branch order decides which avatar is sent. With neither source, saveInfo gets null. A
     * non-empty remoteAvatarUrl is resubmitted as is, even when photoPath is also set. Otherwise
     * the photoPath file is uploaded first.
     */
    private void submitInfo() {
        showProgressDialog("");
        if (TextUtils.isEmpty(photoPath) && TextUtils.isEmpty(remoteAvatarUrl)) {
            saveInfo(null);
        } else {
            if (TextUtils.isEmpty(remoteAvatarUrl)) {
                // The upload name comes from the current user's jid. That same name is then
                // registered through submitAvatar and passed on to saveInfo.
                final String avatarName = FileUtils.getAvatarPath(SessionManager.getCurrentUser().jid);
                ImageUrlBuilder.getInstance().upload(avatarName, photoPath, "avatar", new DataCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        UserRequest request = new UserRequest();
                        request.submitAvatar(avatarName, new UICallBack<MomentResult>() {
                            @Override
                            public void onUICallBack(MomentResult result) {
                                handleMomentResult(result);
                            }

                            public void handleMomentResult(MomentResult result) {

                                // Only a successful registration of the uploaded name goes on to
                                // saveInfo.
                                if (result == null || !result.isSuccess()) {
                                    return;
                                }
                                saveInfo(avatarName);
                            }

                            @Override
                            protected void onTipError(String error) {
                                dismissProgressDialog();
                                showToast("上传头像失败，请重试");
                            }

                        });
                    }

                    @Override
                    public void onFailed(Object obj) {
                        // onFailed updates the dialog and shows a toast, so it posts to the UI
                        // thread whichever thread the upload reports failure on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast("上传头像失败，请重试");
                            }
                        });
                    }
                }, null);
            } else {
                UserRequest ur = new UserRequest();
                ur.submitAvatar(remoteAvatarUrl, new UICallBack<MomentResult>() {
                    @Override
                    public void onUICallBack(MomentResult result) {
                        handleMomentResult(result);
                    }

                    public void handleMomentResult(MomentResult result) {

                        if (result == null || !result.isSuccess()) {
                            return;
                        }
                        // The existing URL is sent unchanged, first to submitAvatar and, after
                        // that succeeds, to saveInfo.
                        saveInfo(remoteAvatarUrl);
                    }

                    @Override
                    protected void onTipError(String error) {
                        dismissProgressDialog();
                        showToast("上传头像失败，请重试");
                    }
                });

            }
        }
    }

    /**
     * Sends the avatar (null when there is none), the nickname, the gender code, the province code
     * from PhoneUtils.getProvinceCode and city, all in one request.
     */
    private void saveInfo(final String avatar) {
        UserRequest ur = new UserRequest();
        ur.submitUserInfo(avatar,
                nameEdit.getText().toString(), toGenderCode(genderView.getText().toString()),
                PhoneUtils.getProvinceCode(province), city, new UICallBack<BaseResult>() {
                    @Override
                    public void onUICallBack(BaseResult result) {
                        handleResult(result);
                    }

                    public void handleResult(BaseResult result) {
                        if (result != null && result.isSuccess()) {
                            // If the session still has no user info after a successful save, the
                            // flow logs in through loginAfterRegister instead of opening
                            // MainActivity directly.
                            if (SessionManager.getCurrentUserInfo() == null) {
                                loginAfterRegister();
                            } else {
                                dismissProgressDialog();
                                ToastUtils.show(getContext(), "已完成", Toast.LENGTH_SHORT);
                                markLoggedIn();
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                startActivity(intent);
                                AppNavigator.applyTransition(FillInfoActivity.this);
                                finish();
                            }
                        } else {
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    protected void onTipError(String error) {
                        showToast(error);
                    }
                });
    }

    /**
     * Logs in with the mobile number and password already held by the session's current user, plus
     * this device's id.
     */
    private void loginAfterRegister() {
        UserRequest ur = new UserRequest();
        ur.login(SessionManager.getCurrentUser().mobile, SessionManager.getCurrentUser().getUserPwd(), DisplayUtils.getDeviceId(), new UICallBack<LoginResult>() {
            @Override
            public void onUICallBack(LoginResult result) {
                handleLoginResult(result);
            }

            public void handleLoginResult(LoginResult result) {
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    // The password is set on result.user before saveLoginResult(result) runs, so
                    // the user inside the result passed to it already carries the password.
                    User currentUser = result.user;
                    SessionManager.setRecentLogin(SessionManager.getCurrentUser().getMobileNoRegion());
                    currentUser.setUserPwd(SessionManager.getCurrentUser().getUserPwd());
                    SessionManager.saveLoginResult(result);
                    markLoggedIn();
                    Intent intent = new Intent(FillInfoActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    AppNavigator.applyTransition(FillInfoActivity.this);
                } else {
                    // A failed login sends the user back to WelcomeActivity and closes this
                    // screen.
                    ToastUtils.show(FillInfoActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT);
                    Intent intent = new Intent(FillInfoActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            protected void onTipError(String error) {
                showConfrimTip(error);
            }
        });
    }

    /**
     * Returns the activity itself, so anonymous callbacks can call getContext() where this would
     * refer to the callback object.
     */
    private Context getContext() {
        return this;
    }

    /**
     * A single listener serves every clickable view and dispatches by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_avatar:
                    Intent intent = new Intent(getContext(), SelectPicturesActivity.class);
                    intent.putExtra("mode", 0);
                    intent.putExtra("title", "相册");
                    // The chosen images come back to onActivityResult under requestCode.
                    startActivityForResult(intent, requestCode);
                    break;
                case R.id.tv_sex:
                    showSexDialog();
                    break;
                case R.id.tv_star:
                    showLocationPicker();
                    break;
                case R.id.btn_finish:
                    submitInfo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The dialog is built once and reused. The chosen option's text and colors are copied to
     * genderView, and that text change re-runs the shared watcher.
     */
    private void showSexDialog() {
        if (sexDialog == null) {
            sexDialog = DialogUtils.generateSexDialogCancelable(this, "选择性别", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    genderView.setText(tv.getText());
                    genderView.setTextColor(tv.getTextColors());
                    sexDialog.dismiss();
                }
            });
        }
        sexDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requestCode parameter shadows the field, so the field is read as this.requestCode.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            // Only the first selected image is used. Clearing remoteAvatarUrl makes submitInfo
            // upload this file rather than resubmit the old avatar.
            ArrayList<ImageInfo> imgs = data.getParcelableArrayListExtra("imgs");
            photoPath = imgs.get(0).mFilename;
            remoteAvatarUrl = null;
            ImageLoader.getInstance().displayImage("file://" + photoPath, avatarView);
            takeAvatarView.setVisibility(View.GONE);
            // Picking a photo changes no watched text, so the button state is rechecked here
            // directly.
            updateFinishButton();
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private SimpleTextWatcher nameWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // An empty watched view disables finish without checking the others. For example,
            // clearing the nickname disables it even when gender and province are set.
            if (s == null || s.length() == 0) {
                finishButton.setEnabled(false);
            } else {
                updateFinishButton();
            }
        }
    };

    /**
     * Finish is enabled only when nickname, province and gender are all non-empty. No picker sets
     * city, so it is not required.
     */
    private void updateFinishButton() {
        if (nameEdit.getText().length() > 0 && !TextUtils.isEmpty(province)
                && genderView.getText().length() > 0) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }
}
