/*
 * Shows the signed-in user's profile page: avatar, name, ID, level and rank progress, balances,
 * and entry points to rooms, stores, settings and version checks. On first lazy creation it binds
 * the views, draws from the session's cached UserInfo, and registers one Handler on the account
 * and service event buses. Each resume reloads account info from the server, stores it in
 * SessionManager and redraws. Every redraw also fetches setting info asynchronously; the invite
 * click depends on it.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.common.util.ConfigCache;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.EditMyInfoActivity;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.activity.GameSuggesstionActivity;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.funtrading.ui.activity.SettingActivity;
import com.lorvelix.funtrading.ui.model.VersionManager;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.LevelProgressBar;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.SettingInfo;
import com.lorvelix.network.http.data.result.SettingResult;
import com.lorvelix.network.http.data.result.VersionInfo;
import com.lorvelix.app.AppContainer;
import com.lorvelix.ui.activity.FullScreenWebViewActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.url.UrlConfig;
import com.lorvelix.utils.image.AvatarLoader;

public class MineFragment extends LazyFragment {

    private ImageView avatarView;
    private TextView nameView;
    private TextView idView;
    private TextView levelView;
    private TextView experienceView;
    private TextView coinCountView;
    private TextView versionView;
    private TextView diamondView;
    private TextView rankView;
    private TextView rankScoreView;
    private TextView winRateView;
    private TextView creditView;
    private View updateButton;
    private LevelProgressBar levelProgress;
    private LevelProgressBar rankProgress;
    private View inviteView;

    private UserInfo userInfo;
    private boolean userInfoLoaded;

    private UserRequest dataRequest;

    /**
     * Handles both event buses. A 4210 message with action 2 triggers a reload. Any other message
     * is treated as carrying a UserInfo in obj. Such a UserInfo only replaces the field and is not
     * redrawn until the next refreshViews.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 4210 is a service event; action 2 asks for a fresh account info load
            if (msg.what == 4210) {
                switch (msg.arg1) {
                    case 2:
                        loadAccountInfo();
                        break;
                }
            } else {
                UserInfo userInfo = (UserInfo) msg.obj;
                if (userInfo != null) {
                    MineFragment.this.userInfo = userInfo;
                    userInfoLoaded = true;
                }
            }
        }
    };

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.layout_mine);
        // Pads the top by the status bar height so content starts below it. The cast requires the
        // host activity to be a QDActivity.
        getContentView().setPadding(0, ((QDActivity) getActivity()).getTintManager().getStatusBarHeight(), 0, 0);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        levelProgress = (LevelProgressBar) findViewById(R.id.lv_progress);
        rankProgress = (LevelProgressBar) findViewById(R.id.rank_progress);
        nameView = (TextView) findViewById(R.id.tv_name);
        idView = (TextView) findViewById(R.id.tv_id);
        versionView = (TextView) findViewById(R.id.tv_version);
        updateButton = findViewById(R.id.btn_update);
        inviteView = findViewById(R.id.view_invite);
        levelView = (TextView) findViewById(R.id.tv_level);
        experienceView = (TextView) findViewById(R.id.tv_exprience);
        coinCountView = (TextView) findViewById(R.id.tv_coin_count);
        rankView = (TextView) findViewById(R.id.tv_rank);
        rankScoreView = (TextView) findViewById(R.id.tv_rank_score);
        winRateView = (TextView) findViewById(R.id.tv_win_rate);
        creditView = (TextView) findViewById(R.id.tv_credit);
        diamondView = (TextView) findViewById(R.id.tv_diamond);

        // Listeners are attached only after every view field is bound, because initViews reads
        // avatarView, updateButton and inviteView.
        initViews();

        userInfo = SessionManager.getCurrentUserInfo();
        refreshViews();
        // Registration is undone in onDestroyViewLazy. Both register and unregister must use the
        // same messageHandler instance.
        AppContainer.getInstance().accountEvents.register(messageHandler);
        AppContainer.getInstance().serviceEvents.register(messageHandler);
    }

    private void initViews() {
        avatarView.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
        findViewById(R.id.view_coin).setOnClickListener(clickListener);
        findViewById(R.id.view_diamond).setOnClickListener(clickListener);
        findViewById(R.id.view_room).setOnClickListener(clickListener);
        findViewById(R.id.btn_arrow).setOnClickListener(clickListener);
        findViewById(R.id.view_suggestion).setOnClickListener(clickListener);
        findViewById(R.id.tv_right).setOnClickListener(clickListener);
        findViewById(R.id.view_shop).setOnClickListener(clickListener);
        findViewById(R.id.view_set).setOnClickListener(clickListener);
        findViewById(R.id.view_version).setOnClickListener(clickListener);
        findViewById(R.id.view_bag).setOnClickListener(clickListener);
        inviteView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_right:
                    EditMyInfoActivity.start(getContext());
                    break;
                case R.id.iv_avatar:
                case R.id.btn_arrow:
                    // Opens the profile from the session's current user, not from the userInfo
                    // field.
                    ProfileActivity.start(getContext(), SessionManager.getCurrentUserInfo(), SessionManager.getCurrentUser().jid);
                    break;
                case R.id.view_room:
                    // Nothing happens until some user info is available.
                    if (userInfo == null) {
                        break;
                    }
                    // A positive own_room_id opens that room directly. Zero or a negative value
                    // sends the user to the buy-room page instead.
                    if (userInfo.own_room_id > 0) {
                        GameRoomActivity.launchByRoomId(getContext(), userInfo.own_room_id);
                    } else {
                        WebViewActivity.launch(getContext(), UrlConfig.getBuyRoomUrl());
                    }
                    break;

                case R.id.view_coin:
                    FullScreenWebViewActivity.start(getContext(), UrlConfig.getStoreType3Url());
                    break;
                case R.id.view_diamond:
                    FullScreenWebViewActivity.start(getContext(), UrlConfig.getStoreType2Url());
                    break;
                case R.id.view_invite:
                    // setting stays null until the first settings response arrives, so early taps
                    // do nothing. The settings invite URL is preferred, with the index invite URL
                    // as fallback. If both are empty, nothing opens.
                    if (setting != null) {
                        String inviteUrl = setting.settingInviteUrl;
                        if (TextUtils.isEmpty(inviteUrl)) {
                            inviteUrl = setting.indexInviteUrl;
                        }
                        if (!TextUtils.isEmpty(inviteUrl)) {
                            WebViewActivity.launch(getContext(), inviteUrl);
                        }
                    }
                    break;
                case R.id.view_shop:
                    WebViewActivity.launch(getContext(), UrlConfig.getStoreUrl());
                    break;
                case R.id.view_bag:
                    FullScreenWebViewActivity.start(getContext(), UrlConfig.getBagUrl());
                    break;
                case R.id.view_suggestion:
                    Intent intent = new Intent(getContext(), GameSuggesstionActivity.class);
                    startActivity(intent);
                    break;
                case R.id.view_set:
                    Intent setIntent = new Intent(getContext(), SettingActivity.class);
                    startActivity(setIntent);
                    break;
                case R.id.view_version:
                    // The loading indicator is hidden inside the callback, so it stays up until
                    // the version check answers.
                    showLoading("");
                    VersionManager.getInstance().checkVersion(new UICallBack() {
                        @Override
                        public void onUICallBack(Object response) {
                            VersionInfo versionInfo = (VersionInfo) response;
                            hideLoading();
                            // The decision uses VersionManager.hasUpdate() rather than the
                            // returned versionInfo. The update button's visibility is synced with
                            // the result either way.
                            if (!VersionManager.getInstance().hasUpdate()) {
                                updateButton.setVisibility(View.GONE);
                                ToastUtils.show(getContext(), "目前已经是最新版本", Toast.LENGTH_SHORT);
                            } else {
                                updateButton.setVisibility(View.VISIBLE);
                                VersionManager.getInstance().showUpdateDialog(getContext());
                            }
                        }
                    });
                    break;
                case R.id.btn_update:
                    VersionManager.getInstance().showUpdateDialog(getContext());
                    break;
            }
        }
    };

    /**
     * Creates one UserRequest lazily and reuses it for every account info load.
     */
    private UserRequest getDataRequest() {
        if (dataRequest == null)
            dataRequest = new UserRequest();
        return dataRequest;
    }

    /**
     * Runs on each resume and on a service event with action 2. Failed or null results leave the
     * shown data unchanged.
     */
    private void loadAccountInfo() {
        getDataRequest().getAccountInfo(SessionManager.getCurrentUser().jid,
                new UICallBack() {
                    @Override
                    public void onUICallBack(Object response) {
                        AccountInfoResult result = (AccountInfoResult) response;
                        if(result != null && result.isSuccess()) {
                            // gameData arrives separately in the result and is attached to
                            // userInfo before the object is stored in the session.
                            result.userInfo.game_data = result.gameData;
                            SessionManager.setCurrentUserInfo(result.userInfo);
                            // Read back from SessionManager so the field matches what the session
                            // holds.
                            userInfo = SessionManager.getCurrentUserInfo();
                            refreshViews();
                        }
                    }
                }
        );
    }

    private void refreshViews() {
        // With no user info, nothing is drawn and no settings are fetched.
        if (userInfo != null) {
            userInfo.displayName(nameView);
            idView.setText("ID: " + userInfo.jid);
            levelView.setText(String.valueOf(userInfo.level));

            // The threshold comes from the level role list for the current score. The float cast
            // avoids integer division. For example, score 150 against a threshold of 300 gives
            // 150/300*100 = 50 percent.
            int score = SessionManager.getLevelRoleList().getScoreByCur(userInfo.score);
            experienceView.setText("经验值: " + userInfo.score + "/" + score);
            levelProgress.setProgress(((float) (userInfo.score) / score) * 100);

            // Same calculation for rank: rank_score divided by the next rank's score, times 100.
            // For example, 40 of 200 gives 20 percent.
            int curRankScore = SessionManager.getRankRuleList().getNextRankScore(userInfo.rank);
            coinCountView.setText(String.valueOf(userInfo.gold_num));
            versionView.setText("2.4.0");
            rankView.setText(getRankName(userInfo.rank));
            rankScoreView.setText("排位积分: " + String.valueOf(userInfo.rank_score) + "/" + curRankScore);
            rankProgress.setProgress((((float) (userInfo.rank_score) / curRankScore)) * 100);
            winRateView.setText(userInfo.getWinRateStr());
            creditView.setText(String.valueOf(userInfo.credit));
            diamondView.setText(String.valueOf(userInfo.diamond_num));
            // Visibility follows the VersionManager's current update state, which the version
            // click also updates.
            if (VersionManager.getInstance().hasUpdate()) {
                updateButton.setVisibility(View.VISIBLE);
            } else {
                updateButton.setVisibility(View.GONE);
            }
            updateAvatar();
            inviteView.setVisibility(View.VISIBLE);
            // A new UserRequest is made per redraw, so each refresh issues its own settings
            // request. A successful response replaces setting and is also stored in ConfigCache.
            new UserRequest().getSettingInfo(new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    SettingResult settingResult = (SettingResult) o;
                    if (settingResult != null) {
                        try {
                            setting = settingResult.setting;
                            ConfigCache.getInstance().putObject(settingResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Written only by the settings callback in refreshViews and read by the invite click; it is
     * null before the first response.
     */
    SettingInfo setting;


    /**
     * Ranks 0 to 5 each map to a fixed label, and any other value gets the default label. For
     * example, rank 3 gives the case 3 label and rank 7 falls to default.
     */
    public String getRankName(int rank) {
        String rankName = "";
        switch (rank) {
            case 0:
                rankName = "零阶";
                break;
            case 1:
                rankName = "一阶";
                break;
            case 2:
                rankName = "二阶";
                break;
            case 3:
                rankName = "三阶";
                break;
            case 4:
                rankName = "四阶";
                break;
            case 5:
                rankName = "五阶";
                break;
            default:
                rankName = "未知";
        }
        return rankName;
    }

    /**
     * The loader receives the whole UserInfo rather than just a URL, and draws into avatarView.
     */
    private void updateAvatar() {
        AvatarLoader.loadAvatar(avatarView, userInfo);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Account info is fetched again on every resume, so balances and progress update after
        // returning from other screens.
        loadAccountInfo();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Stops both buses from delivering to this fragment once its view is gone.
        AppContainer.getInstance().serviceEvents.unregister(messageHandler);
        AppContainer.getInstance().accountEvents.unregister(messageHandler);
    }
}
