/*
 * Profile editing screen. Most rows open a wheel picker, dialog or another activity, then call
 * `UserRequest.updateUserInfo` with a numeric field code and the new value. Only after a
 * successful result is the value written into the session's current `UserInfo`. `onResume` refills
 * every field from `SessionManager`, and `onPause` stores the session info back. Location is
 * asynchronous: `requestLocation` starts `EngineController`, and the outcome arrives as message
 * 4116 through `messageDispatcher`. It then reaches `onLocationResult`, which turns coordinates
 * into an address and saves it. An avatar chosen in `SelectPicturesActivity` is uploaded first,
 * and its path is then saved with field code 0.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.callback.DataCallback;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.EngineController;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.dialog.StringWheelDialog;
import com.lorvelix.util.AgeUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.FileUtils;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.app.AppContainer;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.QdWrapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 资料界面
 */
public class EditMyInfoActivity extends QDActivity {
    private TextView nicknameView;
    private TextView signatureView;
    private TextView locationView;
    private TextView starView;
    private TextView emotionView;
    private TextView ageView;
    /**
     * Holds one generated label per hobby; rebuilt by showHobbies on every resume.
     */
    private QdWrapView hobbyContainer;
    private TextView genderView;
    private ImageView avatarView;

    /**
     * Set back to null whenever either button dismisses it, so each failed location attempt builds
     * a fresh dialog.
     */
    Dialog locationDialog;

    /**
     * Only assigned in the failure branch of onLocationResult.
     */
    private String locationLabel;

    private View avatarContainer;
    /**
     * Built on first use and reused, so its click listener is created only once.
     */
    private Dialog sexDialog;

    /**
     * Receives dispatcher messages while registered; only what 4116 is handled, and its obj must
     * be a Boolean because it is unboxed directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4116:
                    boolean result = (boolean) msg.obj;
                    onLocationResult(result);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditMyInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_18181a));
        setStatusBarWhiteMode();
        setContentView(R.layout.layout_edit_my_info);
        // Registered here and again in onStart; onStop unregisters, so location results are
        // delivered only while the screen is started.
        AppContainer.getInstance().messageDispatcher.register(messageHandler);
        initViews();
    }

    /**
     * The clicked option's own text becomes the gender label. "男" is sent as "m" with field code
     * 3, and any other text as "f". The session gender changes only on a successful result.
     */
    private void showSexDialog() {
        if (sexDialog == null) {
            sexDialog = DialogUtils.generateSexDialogCancelable(EditMyInfoActivity.this,
                    "选择性别", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView textView = (TextView) v;
                            genderView.setText(textView.getText());
                            sexDialog.dismiss();
                            UserRequest userRequest = new UserRequest();
                            String sex = "f";
                            if (genderView.getText().equals("男")) {
                                sex = "m";
                            }
                            userRequest.updateUserInfo(3, sex, new UICallBack() {
                                @Override
                                public void onUICallBack(final Object object) {
                                    handleResult((BaseResult) object);
                                }

                                public void handleResult(BaseResult result) {
                                    dismissProgressDialog();
                                    if (result != null && result.isSuccess()) {
                                        SessionManager.getCurrentUserInfo().gender = genderView.getText().equals("男") ? "m" : "f";
                                    }
                                }
                            });

                        }
                    });
        }
        sexDialog.show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        AppContainer.getInstance().messageDispatcher.register(messageHandler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppContainer.getInstance().messageDispatcher.unregister(messageHandler);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.view_avatar:
                    Intent intent = new Intent(EditMyInfoActivity.this, SelectPicturesActivity.class);
                    intent.putExtra("mode", 0);
                    intent.putExtra("title", "修改头像");
                    intent.putExtra("clip", true);
                    // Request code 1 is the only one onActivityResult acts on.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.view_nickname:
                    // Opens the editor with the current nickname and type 0; no result is awaited,
                    // and onResume picks up changes on return.
                    openFillSettingActivity("昵称", nicknameView.getText().toString(), (byte) 0);
                    break;
                case R.id.view_sex:
                    showSexDialog();
                    break;
                case R.id.view_age:
                    showAgeDialog();
                    break;
                case R.id.view_city:
                    requestLocation();
                    break;
                case R.id.view_star:
                    showZodiacDialog();
                    break;
                case R.id.view_emotion:
                    showEmotionDialog();
                    break;
                case R.id.view_hobby:
                    EditHobbyActivity.start(getApplicationContext());
                    break;
                case R.id.view_signatur:
                    openSignatureEditor();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds every row to the single clickListener, which dispatches on view id.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("资料编辑");
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        locationView = (TextView) findViewById(R.id.tv_location);
        starView = (TextView) findViewById(R.id.tv_star_signs);
        emotionView = (TextView) findViewById(R.id.tv_emotion);
        ageView = (TextView) findViewById(R.id.tv_age);
        hobbyContainer = (QdWrapView) findViewById(R.id.hobby_container);
        genderView = (TextView) findViewById(R.id.tv_sexy);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        avatarContainer = findViewById(R.id.view_avatar);
        // Converts 5dp to pixels for the spacing between hobby labels.
        hobbyContainer.setMargin(DisplayUtils.dip2px(getApplicationContext(), 5));
        avatarContainer.setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        findViewById(R.id.view_sex).setOnClickListener(clickListener);
        findViewById(R.id.view_age).setOnClickListener(clickListener);
        findViewById(R.id.view_nickname).setOnClickListener(clickListener);
        findViewById(R.id.view_signatur).setOnClickListener(clickListener);
        findViewById(R.id.view_city).setOnClickListener(clickListener);
        findViewById(R.id.view_star).setOnClickListener(clickListener);
        findViewById(R.id.view_emotion).setOnClickListener(clickListener);
        findViewById(R.id.view_hobby).setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so values changed elsewhere while it was hidden are
        // shown again.
        if (SessionManager.getCurrentUserInfo() != null) {
            nicknameView.setText(SessionManager.getCurrentUserInfo().nickname);
            if (SessionManager.getCurrentUserInfo().status != null) {
                // Signatures over 20 characters are cut: a 25-character status shows its first 20
                // characters plus "...". A null status leaves the previous text.
                if (SessionManager.getCurrentUserInfo().status.length() <= 20) {
                    signatureView.setText(SessionManager.getCurrentUserInfo().status);
                } else {
                    signatureView.setText(SessionManager.getCurrentUserInfo().status.substring(0, 20) + "...");
                }
            }
            starView.setText(SessionManager.getCurrentUserInfo().zodiac);
            emotionView.setText(SessionManager.getCurrentUserInfo().emotion);
            locationView.setText(SessionManager.getCurrentUserInfo().location);
            ageView.setText(SessionManager.getCurrentUserInfo().getAge());

            AvatarLoader.displayAvatar(avatarView, SessionManager.getCurrentUserInfo());

            showHobbies(SessionManager.getCurrentUserInfo());

            // Any gender not recognised by isGirl is shown as "男".
            genderView.setText(UserInfo.isGirl(SessionManager.getCurrentUserInfo().gender) ? "女" : "男");
        }
    }

    private void openFillSettingActivity(String title, String text, byte type) {
        Intent intent = new Intent(this, FillSettingActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("str", text);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void openSignatureEditor() {
        Intent intent = new Intent(this, EditSignatureActivity.class);
        startActivity(intent);
    }

    /**
     * Acts only on request 1 with RESULT_OK and uses the first selected image. The cropped square
     * file is preferred when its path is set and exists; otherwise the original file is used. The
     * file is uploaded to a path derived from the user's jid. On success that same path is sent
     * with field code 0, stored in the session and the avatar view is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }
        ArrayList<ImageInfo> selectImageList = data.getParcelableArrayListExtra("imgs");
        final ImageInfo info = selectImageList.get(0);
        // Computed once so the upload target and the stored avatar value are the same string.
        final String avatarUrl = FileUtils.getAvatarPath(SessionManager.getCurrentUser().jid);
        showProgressDialog("");
        String imgPath;
        if (!TextUtils.isEmpty(info.mSquareName) && new File(info.mSquareName).exists()) {
            imgPath = info.mSquareName;
        } else {
            imgPath = info.mFilename;
        }

        ImageUrlBuilder.getInstance().upload(avatarUrl, imgPath, "avatar", new DataCallback() {
            @Override
            public void onSuccess(final Object object) {
                UserRequest userRequest = new UserRequest();
                userRequest.updateUserInfo(0, avatarUrl, new UICallBack() {
                    @Override
                    public void onUICallBack(final Object object) {
                        handleResult((BaseResult) object);
                    }

                    public void handleResult(BaseResult result) {
                        dismissProgressDialog();
                        if (result != null && result.isSuccess()) {
                            SessionManager.getCurrentUserInfo().avatar = avatarUrl;
                            SessionManager.setCurrentUserInfo(SessionManager.getCurrentUserInfo());
                            AvatarLoader.reloadAvatar(avatarView, SessionManager.getCurrentUserInfo());
                        }
                    }

                    @Override
                    protected void onTipError(String msg) {
                        dismissProgressDialog();
                        showToast("修改头像失败，请重试");
                    }
                });
            }

            @Override
            public void onFailure(Object object) {
                // Posted to the UI thread before touching the progress dialog or showing a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showToast("修改头像失败，请重试");
                    }
                });
            }
        }, null);
    }

    /**
     * If location is disabled or no latitude is known yet, asks the user first; "去开启" then starts
     * locating, and "取消" only closes the dialog. Otherwise locating starts at once. In both cases
     * the outcome arrives later as message 4116.
     */
    private void requestLocation() {
        if (!EngineController.getInstance().isLocationEnabled() || EngineController.getInstance().latitude == null) {
            locationDialog = DialogUtils.generateDialog(this, "定位失败", "请在设置中允许\"跳跳狼人杀\"访问位置", "去开启", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locationDialog != null) {
                        locationDialog.dismiss();
                        locationDialog = null;
                    }
                    showProgressDialog("正在定位");
                    EngineController.getInstance().startLocation();
                    EngineController.getInstance().requestLocationUpdate();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locationDialog != null) {
                        locationDialog.dismiss();
                        locationDialog = null;
                    }
                    dismissProgressDialog();
                }
            });
            locationDialog.show();
        } else {
            showProgressDialog("正在定位");
            EngineController.getInstance().startLocation();
            EngineController.getInstance().requestLocationUpdate();
        }
    }

    /**
     * Three cases. False shows "海外" locally and sends nothing to the server. True with a missing
     * coordinate asks EngineController to relocate and returns with the progress dialog still
     * open. True with both coordinates resolves an address, shows it and saves it with field code
     * 8, updating the session on success.
     */
    protected void onLocationResult(boolean result) {
        if (result) {
            if (EngineController.getInstance().latitude == null || EngineController.getInstance().longitude == null) {
                EngineController.getInstance().relocate();
                return;
            }
            EngineController.getInstance().getAddress(EngineController.getInstance().latitude, EngineController.getInstance().longitude,
                    new DataCallback() {

                        @Override
                        public void onFailure(Object object) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    showToast("定位失败");
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final Object object) {
                            final String location = (String) object;
                            postRunOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    locationView.setText(location);
                                    // 更新location
                                    UserRequest userRequest = new UserRequest();
                                    userRequest.updateUserInfo(8, location, new UICallBack() {
                                        @Override
                                        public void onUICallBack(final Object object) {
                                            handleResult((BaseResult) object);
                                        }

                                        public void handleResult(BaseResult result) {
                                            if (result != null && result.isSuccess()) {
                                                SessionManager.getCurrentUserInfo().location = location;
                                            }
                                        }

                                    });
                                }
                            });
                        }
                    });
        } else {
            locationLabel = "海外";
            showToast(locationLabel);
            locationView.setText(locationLabel);
        }
        // Reached as soon as getAddress is issued, so the progress dialog closes before the
        // address arrives.
        dismissProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the session's user info, including any fields changed by successful updates on
        // this screen.
        SessionManager.setCurrentUserInfo(SessionManager.getCurrentUserInfo());
    }


    /**
     * Date.getYear counts from 1900, so subtracting 50 gives the number of years from 1950 up to
     * the year before the current one. The array holds those years as strings, starting at "1950".
     */
    private void showAgeDialog() {
        if (ageView == null) {
            return;
        }
        Date now = new Date();
        int max = now.getYear() - 50;
        final String[] ages = new String[max];
        for (int i = 0; i < ages.length; i++) {
            ages[i] = "" + (1950 + i);
        }
        // Default index 47 selects "1997". The wheel shows years, while the row displays the age
        // computed from the selected year.
        showFormattedPickerDialog(ageView, ages, 47, new OnValueSelectedListener() {

            @Override
            public void onValueSelected(final String value) {
                if (value != null && value.length() > 0) {
                    // Only the year is chosen, so the birthday is sent as January 1 of that year
                    // with field code 13.
                    final String birthday = value + "-01-01";
                    showProgressDialog("");
                    UserRequest userRequest = new UserRequest();
                    userRequest.updateUserInfo(13, birthday, new UICallBack() {
                        @Override
                        public void onUICallBack(final Object object) {
                            handleResult((BaseResult) object);
                        }

                        public void handleResult(BaseResult result) {
                            dismissProgressDialog();
                            if (result != null && result.isSuccess()) {
                                SessionManager.getCurrentUserInfo().birthday = birthday;
                            }
                        }

                    });
                }
            }
        }, new ValueFormatter() {
            @Override
            public String format(String value) {
                // Only changes what the row displays; the listener still receives the raw year
                // string.
                return String.valueOf(AgeUtils.getAge(value + "-0-0"));
            }
        });

    }

    private void showZodiacDialog() {
        if (starView == null) {
            return;
        }
        // Assumes a current user exists. The wheel opens at index 0 rather than at the stored
        // sign.
        String zodiac = SessionManager.getCurrentUserInfo().zodiac;
        starView.setText(zodiac);
        String[] zodiacs = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座",
                "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
                "天蝎座", "射手座"};

        showPickerDialog(starView, zodiacs, 0, new OnValueSelectedListener() {

            @Override
            public void onValueSelected(final String value) {
                if (value != null && value.length() > 0) {
                    showProgressDialog("");
                    UserRequest userRequest = new UserRequest();
                    userRequest.updateUserInfo(4, value, new UICallBack() {
                        @Override
                        public void onUICallBack(final Object object) {
                            handleResult((BaseResult) object);
                        }

                        public void handleResult(BaseResult result) {
                            dismissProgressDialog();
                            if (result != null && result.isSuccess()) {
                                SessionManager.getCurrentUserInfo().zodiac = value;
                            }
                        }

                    });
                }
            }
        });
    }

    private void showEmotionDialog() {
        if (emotionView == null) {
            return;
        }
        // The selected text is sent as-is with field code 6.
        String[] emotions = new String[]{"单身", "暗恋", "恋爱", "已婚", "(⊙o⊙)"};
        showPickerDialog(emotionView, emotions, 0, new OnValueSelectedListener() {

            @Override
            public void onValueSelected(final String value) {
                if (value != null && value.length() > 0) {
                    showProgressDialog("");
                    UserRequest userRequest = new UserRequest();
                    userRequest.updateUserInfo(6, value, new UICallBack() {
                        @Override
                        public void onUICallBack(final Object object) {
                            handleResult((BaseResult) object);

                        }

                        public void handleResult(BaseResult result) {
                            dismissProgressDialog();
                            if (result != null && result.isSuccess()) {
                                SessionManager.getCurrentUserInfo().emotion = value;
                            }
                        }

                    });
                }

            }
        });
    }

    private void showPickerDialog(final TextView textView, final String[] values,
                                  final int defIndex, final OnValueSelectedListener listener) {
        showFormattedPickerDialog(textView, values, defIndex, listener, null);
    }


    /**
     * The row text follows the wheel on every change and is set again on dismiss, formatted when a
     * formatter is given. Every dismissal calls the listener with getSelected, so closing the
     * wheel without moving it still sends that value.
     */
    private void showFormattedPickerDialog(final TextView textView, final String[] values,
                                           final int defIndex, final OnValueSelectedListener listener, final ValueFormatter formatter) {
        final StringWheelDialog dialog = new StringWheelDialog(this, values, defIndex);
        dialog.setOnStringSelectedListener(new StringWheelDialog.OnStringSelectedListener() {
            @Override
            public void onStringSelected(String text) {
                textView.setText(formatter != null ? formatter.format(text) : text);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                textView.setText(formatter == null ? dialog.getSelected() : formatter.format(dialog.getSelected()));
                if (listener != null) {
                    listener.onValueSelected(dialog.getSelected());
                }
            }
        });
        dialog.show();
    }


    /**
     * Receives the raw selected string when a picker is dismissed.
     */
    interface OnValueSelectedListener {
        public void onValueSelected(String value);
    }

    /**
     * Maps a selected value to the text shown in the row.
     */
    public interface ValueFormatter {
        public String format(String value);
    }


    /**
     * Clears old labels before adding, so repeated resumes do not duplicate them. Each hobby gets
     * a 13sp centered label 24dp high with 11dp side padding. A null or empty list hides the
     * container.
     */
    private void showHobbies(UserInfo userInfo) {
        if (userInfo.hobbies != null && userInfo.hobbies.size() > 0) {
            hobbyContainer.setVisibility(View.VISIBLE);
            hobbyContainer.removeAllViews();
            int paddingH = DisplayUtils.dip2px(getApplicationContext(), 11);
            int height = DisplayUtils.dip2px(getApplicationContext(), 24);
            for (int i = 0; i < userInfo.hobbies.size(); i++) {
                TextView textView = new TextView(getApplicationContext());
                textView.setBackgroundResource(R.drawable.profile_hobby_label_bottom);
                textView.setTextSize(13);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.color_222222));
                textView.setPadding(paddingH, 0, paddingH, 0);
                textView.setText(userInfo.hobbies.get(i));
                hobbyContainer.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, height);
            }
        } else {
            hobbyContainer.setVisibility(View.GONE);
        }
    }

}
