/*
 * Start-up screen. In onCreate it schedules background copies of the bundled werewolf game zip and
 * sound assets into storage. It then either continues a saved session straight into MainActivity
 * or reveals the login controls. Login is by phone and password, by WeChat token, or through the
 * register and reset-password screens started for a result. Each successful login saves the result
 * in SessionManager, notifies EngineManager and ends in enterMain. enterMain asks for a degree
 * through DegreeSelectDialog when it is 0 and passes any ACTION_VIEW data on to MainActivity.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.ThirdPartyAuthManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.callback.DataCallback;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.engine.EngineManager;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.dialog.DegreeSelectDialog;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.game.GameManager;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.AppNavigator;
import com.lorvelix.util.IoUtils;
import com.lorvelix.utils.FileCopyUtils;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.PhoneUtils;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.WXTokenInfo;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.util.WeChatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class WelcomeActivity extends QDActivity {

    private ProgressBar progressBar;

    private TextView progressText, stateText;
    private View updateView;

    private View wechatButton;
    private LinkedList<GameListInfo> gameList = new LinkedList<>();
    private Map<String, GameListInfo> gameMap = Collections.synchronizedMap(new HashMap<String, GameListInfo>());

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(0);
        setContentView(R.layout.layout_welcome);
        progressText = (TextView) findViewById(R.id.tv_progress);
        stateText = (TextView) findViewById(R.id.tv_state);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        updateView = findViewById(R.id.view_update);

        stateText.setText("正在检查更新");
        updateView.setVisibility(View.INVISIBLE);

        wechatButton = findViewById(R.id.btn_wechat);
        // All four buttons share one listener that switches on view id; the field is set when the
        // activity is constructed, so it is already non-null here although it is declared further
        // down.
        findViewById(R.id.btn_wechat).setOnClickListener(wechatClickListener);
        findViewById(R.id.btn_regist).setOnClickListener(wechatClickListener);
        findViewById(R.id.btn_reset_pwd).setOnClickListener(wechatClickListener);
        findViewById(R.id.btn_login).setOnClickListener(wechatClickListener);
        // Both installers only schedule BackgroundTask work or return early, so tryAutoLogin runs
        // without waiting for the copies.
        installGameAssets("werewolf", "1", "2.0");
        prepareGameAudio();
        tryAutoLogin();
    }

    // Copies the bundled sounds to storage unless the stored copy is current
    private void prepareGameAudio() {
        final String audioDir = FileUtils.getBaseDir() + "sounds/";
        final File f = new File(audioDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // The copy is skipped only when version 1 or higher was stored and the folder's recorded
        // time still matches; on a first run both defaults are 0, so the copy always happens, and
        // a folder whose modification time changed is copied again.
        long lastModify = HyConfigPrefs.getInstance().getLong("key_game_audio_last_modify", 0l);
        int audioVer = HyConfigPrefs.getInstance().getInt("key_game_audio_version", 0);
        if (audioVer >= 1 && lastModify == f.lastModified()) {
            Logger.info(TAG, "not_handle_game_audio");
            return;
        }
        Logger.info(TAG, "handle_game_audio_start");
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                try {
                    FileCopyUtils.copyAssets(getApplicationContext(), "sounds", audioDir, "");
                    HyConfigPrefs.getInstance().putInt("key_game_audio_version", 1);
                    // Recorded after copying, because creating files in the folder can change its
                    // modification time; a time taken earlier would not match the next check.
                    HyConfigPrefs.getInstance().putLong("key_game_audio_last_modify", f.lastModified());
                    Logger.info(TAG, "handle_game_audio_finished");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    // Unzips the bundled game package once per install version
    private void installGameAssets(final String gameId, final String gameType, final String version) {
        // The key joins the prefix and the game id, giving "install_verwerewolf" for the call in
        // onCreate.
        final String keywVer = "install_ver" + gameId;
        final int installVer = HyConfigPrefs.getInstance().getInt(keywVer, 0);
        // The value 7 is written only after a full unzip, so any other stored value, including the
        // default 0, installs again.
        if (installVer == 7) {
            return;
        }
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                GameManager manager = new GameManager();
                try {
                    // Reads <gameId>.zip from assets; the inner finally closes the stream whether
                    // the unzip succeeds or throws.
                    InputStream is = getResources().getAssets().open(gameId + ".zip");
                    try {
                        IoUtils.unzip(is, manager.getGameDirPath(gameType, version), true);
                    } finally {
                        is.close();
                    }
                    manager.ensureMarkerFile(gameType, version);
                    File file = new File(manager.getGameDirPath(gameType, version));
                    // The game folder's modification time is saved under a key built from its
                    // folder name, read after the unzip and marker step.
                    HyConfigPrefs.getInstance().putLong(HyConfigPrefs.buildKey(manager.getGameFolderName(gameType, version)), file.lastModified());
                    HyConfigPrefs.getInstance().putInt(keywVer, 7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void tryAutoLogin() {
        // A saved user skips the login UI: engine initialisation runs in the background while
        // enterMain proceeds at once without waiting for it.
        if (SessionManager.getCurrentUser() != null) {
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    EngineManager.getInstance().initialize(true, false);
                }
            }.execute();

            enterMain();
        } else {
            // No session, so the WeChat, register, reset and phone-login controls are shown.
            wechatButton.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_regist).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_reset_pwd).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 微信登陆按钮点击
     */
    private View.OnClickListener wechatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_wechat: {
                    loginWithWechat();
                }
                break;
                case R.id.btn_regist:
                    // Request codes 1 and 2 are the ones matched in onActivityResult.
                    startActivityForResult(new Intent(WelcomeActivity.this, RegistActivity.class), 1);
                    break;
                case R.id.btn_reset_pwd:
                    startActivityForResult(new Intent(WelcomeActivity.this, ResetPwdActivity.class), 2);
                    break;
                case R.id.btn_login:
                    // The typed number is appended to the formatted "86" country code, and the
                    // password is sent as typed.
                    loginWithPassword(PhoneUtils.formatCountryCode("86") + ((TextView) findViewById(R.id.et_phone_num)).getText(),
                            ((TextView) findViewById(R.id.et_password)).getText().toString());
                    break;
            }
        }
    };

    /**
     * Registration opens the profile screen or Main itself (request 1). A password reset
     * (request 2) hands back the region, number and new password, which log in here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            finish();
        } else if (requestCode == 2) {
            // The returned region may carry a leading "+", which is removed before formatting; the
            // number is then appended as for the login button.
            String mobile = PhoneUtils.formatCountryCode(data.getStringExtra("region").replace("+", "")) + data.getStringExtra("mobile");
            loginWithPassword(mobile, data.getStringExtra("pwd"));
        }
    }

    private void loginWithPassword(String mobile, final String pwd) {
        // The dialog is dismissed as soon as a result reaches onUICallBack, before success is
        // checked.
        showProgressDialog("登录中...");
        new UserRequest().login(mobile, pwd, DisplayUtils.getDeviceId(), new UICallBack<LoginResult>() {
            @Override
            public void onUICallBack(LoginResult result) {
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    // The typed password is set on the returned user before the result is saved,
                    // so the saved session carries it.
                    result.user.setUserPwd(pwd);
                    SessionManager.saveLoginResult(result);
                    EngineManager.getInstance().onLogin(true);
                    enterMain();
                }
            }

            @Override
            protected void onTipError(String err) {
                ToastUtils.show(WelcomeActivity.this, err, Toast.LENGTH_SHORT);
            }
        });
    }

    private void loginWithWechat() {
        // Without WeChat installed, a toast asks for it and no request starts.
        if (!WeChatUtils.isWeChatInstalled()) {
            showToast("请先安装微信");
            return;
        }

        showProgressDialog("登录中...");

        // The token callback passes an untyped Object, which success casts to WXTokenInfo and
        // failure casts to String.
        ThirdPartyAuthManager.getInstance().requestToken(new NetCallback() {
            @Override
            public void onSuccess(Object o) {
                onTokenReceived((WXTokenInfo) o);
            }

            @Override
            public void onFailed(Object o) {
                onTokenFailed((String) o);
            }

            public void onTokenReceived(final WXTokenInfo tokenInfo) {
                // A null token is handled like a failure: progress dismissed and a retry toast
                // shown.
                if (tokenInfo != null) {
                    new UserRequest().loginByWechat(tokenInfo.accessToken, tokenInfo.expiresIn,
                            tokenInfo.refreshToken, tokenInfo.openId, DisplayUtils.getDeviceId(), new UICallBack() {
                                @Override
                                public void onUICallBack(Object o) {
                                    onLoginResult((LoginResult) o);
                                }

                                @Override
                                protected void onTipError(String err) {
                                    ToastUtils.show(WelcomeActivity.this, err, Toast.LENGTH_SHORT);
                                }

                                public void onLoginResult(LoginResult loginResult) {
                                    if (loginResult != null && loginResult.isSuccess()) {
                                        SessionManager.saveLoginResult(loginResult);
                                        EngineManager.getInstance().onLogin(true);
                                        // If the profile has no avatar but the WeChat account
                                        // supplies one, that image is uploaded first and
                                        // uploadAvatar goes on to enterMain; otherwise enterMain
                                        // runs directly.
                                        if (TextUtils.isEmpty(SessionManager.getCurrentUserInfo().avatar) && !TextUtils.isEmpty(SessionManager.getCurrentUser().third_avatar)) {
                                            uploadAvatar(SessionManager.getCurrentUser().third_avatar);
                                        }else{
                                            enterMain();
                                        }
                                    } else {
                                        dismissProgressDialog();
                                    }
                                }
                            });
                } else {
                    dismissProgressDialog();
                    ToastUtils.show(WelcomeActivity.this, "获取微信信息失败，请重试", Toast.LENGTH_SHORT);
                }
            }

            public void onTokenFailed(String err) {
                // runOnUiThread makes the dismissal and toast run on the UI thread, whichever
                // thread reports the failure.
                Logger.error(TAG, "get Weixin Token Failed!");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.show(WelcomeActivity.this, "获取微信信息失败，请重试", Toast.LENGTH_SHORT);
                    }
                });

            }
        });
    }

    private void enterMain() {
        Log.i("dddddd", "toMain");
        // A degree of 0 shows DegreeSelectDialog first; it cannot be cancelled, and its dismiss
        // listener performs the same MainActivity launch as the else branch.
        if (SessionManager.getCurrentUserInfo().degree == 0) {
            DegreeSelectDialog selectDialog = new DegreeSelectDialog(this);
            selectDialog.setCancelable(false);
            selectDialog.show();
            selectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    // When this screen was opened by a VIEW intent, its data and action are copied
                    // so MainActivity receives them.
                    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        intent.setData(getIntent().getData());
                        intent.setAction(getIntent().getAction());
                    }
                    startActivity(intent);
                    finish();
                    // The transition is applied after startActivity and finish have both been
                    // called.
                    AppNavigator.applyTransition(WelcomeActivity.this);
                }
            });

        } else {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                intent.setData(getIntent().getData());
                intent.setAction(getIntent().getAction());
            }
            startActivity(intent);
            finish();
            AppNavigator.applyTransition(WelcomeActivity.this);
        }
    }

    private void uploadAvatar(String avatarUrl) {
        Logger.debug("welcom", "upload:" + avatarUrl);
        ImageLoader.getInstance().loadImage(avatarUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason e) {
                dismissProgressDialog();
                enterMain();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The bitmap argument is unused; the upload reads the disk-cached file, so a
                // missing cache entry skips straight to enterMain.
                if (ImageLoader.getInstance().getDiskCache().get(s) == null) {
                    enterMain();
                    return;
                }

                String avatarPath = ImageLoader.getInstance().getDiskCache().get(s).getAbsolutePath();
                Logger.debug("welcom", "display----:" + avatarPath);
                // The target path is built from the user's jid and serves both as the upload
                // destination and as the avatar value saved to the profile.
                final String filePath = FileUtils.getAvatarPath(SessionManager.getCurrentUser().jid);
                ImageUrlBuilder.getInstance().upload(filePath, avatarPath, "avatar", new DataCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Logger.debug("welcom", "upload----success:");
                        // After the file upload succeeds the profile is updated to point at
                        // filePath; the local user info changes only when that update reports
                        // success, and enterMain follows either way.
                        new UserRequest().updateUserInfo(0, filePath, new UICallBack() {
                            @Override
                            public void onUICallBack(Object o) {
                                onUserInfoUpdated((BaseResult) o);
                            }

                            public void onUserInfoUpdated(BaseResult baseResult) {
                                Logger.debug("welcom", "updateUserInfo----success:");
                                dismissProgressDialog();
                                if (baseResult != null && baseResult.isSuccess()) {
                                    SessionManager.getCurrentUserInfo().avatar = filePath;
                                    // Passes the changed user info back to SessionManager so the
                                    // new avatar is stored with the session.
                                    SessionManager.setCurrentUserInfo(SessionManager.getCurrentUserInfo());
                                }
                                enterMain();
                            }

                        });
                    }

                    @Override
                    public void onFailure(Object o) {
                        // Upload failure drops the avatar step but still continues into
                        // MainActivity.
                        dismissProgressDialog();
                        enterMain();
                    }
                }, null);
                Logger.debug("fill_info", avatarPath);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // Cancellation is handled like a load failure: progress dismissed and enterMain
                // called.
                dismissProgressDialog();
                enterMain();
            }
        });
    }
}
