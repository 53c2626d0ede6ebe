/*
 * Hosts the app's five-tab home screen: a ViewPager holds the game, friend, rank, chat-box and
 * mine fragments, and a row of tab views is kept in step with it by selectTab. onCreate wires the
 * pager and tabs, registers a broadcast receiver and handlers with the app's dispatchers, then
 * starts network checks for the version, the daily login award, invite rewards and account info.
 * It also routes launch intents to a deep-linked room, a chat or the last unfinished game. Unread
 * and notify indicators are recounted off the UI thread by refreshBadges on resume, on tab change
 * and on each context message. Registrations made in onCreate are released in onDestroy, while the
 * message observers are held only between onResume and onPause.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.common.util.ConfigCache;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.common.util.UserPreferences;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.engine.EventDispatcher;
import com.lorvelix.engine.GroupMessageEngine;
import com.lorvelix.engine.MessageManager;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.dialog.InviteSuccessDialog;
import com.lorvelix.funtrading.ui.dialog.SevenDayLoginDialog;
import com.lorvelix.funtrading.ui.fragment.ChatBoxFragment;
import com.lorvelix.funtrading.ui.fragment.FriendFragment;
import com.lorvelix.funtrading.ui.fragment.GameFragment;
import com.lorvelix.funtrading.ui.fragment.MineFragment;
import com.lorvelix.funtrading.ui.fragment.RankMainFragment;
import com.lorvelix.funtrading.ui.model.VersionManager;
import com.lorvelix.funtrading.ui.model.ModuleManager;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.adapter.GameHeaderView;
import com.lorvelix.game.data.ShareData;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.InviteActureInfo;
import com.lorvelix.network.http.data.result.InviteSucResult;
import com.lorvelix.network.http.data.result.LoginAwardResult;
import com.lorvelix.network.http.data.result.SUserInfo;
import com.lorvelix.network.http.data.result.VersionInfo;
import com.lorvelix.app.AppContainer;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.adapter.FragmentAdapter;
import com.lorvelix.ui.util.WeChatUtils;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.Logger;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends QDActivity implements View.OnClickListener{

    private ViewPager viewPager;
    /**
     * Index of the visible tab. It starts at -1 so the first selectTab call passes the currentTab
     * != i check for any index, including 0.
     */
    private int currentTab = -1;

    /**
     * homeSpot and matchSpot are only looked up in findSpotViews. msgSpot marks new notifications
     * when there is no unread count, and mineSpot marks an available update.
     */
    private ImageView homeSpot;
    private ImageView matchSpot;
    private ImageView msgSpot;
    private ImageView mineSpot;
    /**
     * msgBadge shows the unread count as text. mineBadge is made visible by message code 4194.
     */
    private TextView msgBadge;
    private TextView mineBadge;

    private FragmentAdapter fragmentAdapter;
    private ArrayList<Fragment> fragments;
    private ArrayList<View> tabViews;
    /**
     * Snapshot of the last badge query. Both values are zeroed when refreshBadges starts and are
     * written back on the main thread by its posted runnable.
     */
    private int unreadCount;
    private boolean hasNewNotify;
    /**
     * The dialog opened by ver_error_msg. It is non-null while shown, so a second broadcast
     * returns early instead of stacking another dialog. Either button sets it back to null.
     */
    private Dialog versionDialog;

    /**
     * Header view that is redrawn after the account-info reply or an update_user_info broadcast
     * replaces the session user. It may stay null, so both callers check it first.
     */
    private GameHeaderView userInfoListener;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. That lets handleMessage touch views directly. It serves
     * EventDispatcher and the version, badge and tab observers registered in onCreate.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4194) {
                mineBadge.setVisibility(View.VISIBLE);
            } else if (msg.what == 272) {
                int tipCount = HyConfigPrefs.getInstance().getInt("ver_tip");
                String ver = HyConfigPrefs.getInstance().getString("new_ver");
                VersionInfo versionInfo = (VersionInfo) msg.obj;
                // A version different from the stored one resets the count. For example, a stored
                // count of 3 for an older version becomes 0, so the dialog shows and ver_tip is
                // saved as 1. The next two messages for the same version show it again and save 2
                // and 3. From then on, 3 < 3 fails and no dialog appears.
                if (!versionInfo.appVer.equals(ver)) {
                    HyConfigPrefs.getInstance().putString("new_ver", versionInfo.appVer);
                    tipCount = 0;
                }

                if (tipCount < 3) {
                    VersionManager.getInstance().showUpdateDialog(MainActivity.this);
                    HyConfigPrefs.getInstance().putInt("ver_tip", ++tipCount);
                }
            } else if (msg.what == 4185) {
                selectTab(msg.arg1);
            }
        }
    };

    /**
     * Maps a clicked view to its position in tabViews. The listener is attached only to those five
     * views, so indexOf always finds an index from 0 to 4.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = tabViews.indexOf(v);
            selectTab(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = true;
        // The receiver is registered before any view exists. Broadcasts reach onReceive on the
        // main thread, so none can run until onCreate returns and the view fields below are set.
        registerActions();
        setContentView(R.layout.activity_main);
        // A VIEW intent carries a deep link. onNewIntent applies the same check to intents that
        // arrive while this activity is alive.
        if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
            handleLaunchUri(getIntent().getData());
        }
        // Tint 0 equals Color.TRANSPARENT, which matches what onPageSelected uses for page 0, the
        // page shown by default.
        getTintManager().setStatusBarTintColor(0);
        setStatusBarWhiteMode();
        findSpotViews();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With five pages, a limit of 4 keeps every fragment attached on either side, so switching
        // tabs never recreates one.
        viewPager.setOffscreenPageLimit(4);
        fragments = new ArrayList<>();
        // The order here fixes the tab indices and must match tabViews below: 0 game, 1 friend, 2
        // rank, 3 chat box, 4 mine. Index 3 is the tab that hides the message indicators.
        fragments.add(new GameFragment());
        fragments.add(new FriendFragment());
        fragments.add(new RankMainFragment());
        fragments.add(new ChatBoxFragment());
        fragments.add(new MineFragment());

        tabViews = new ArrayList<>();
        tabViews.add(this.findViewById(R.id.view_home));
        tabViews.add(this.findViewById(R.id.view_match));
        tabViews.add(this.findViewById(R.id.view_rank));
        tabViews.add(this.findViewById(R.id.view_notify));
        tabViews.add(this.findViewById(R.id.view_mine));
        for (int i=0; i<tabViews.size(); i++) {
            tabViews.get(i).setOnClickListener(tabClickListener);
        }

        fragmentAdapter = new FragmentAdapter(this.getSupportFragmentManager());
        fragmentAdapter.setFragments(fragments);
        viewPager.setAdapter(fragmentAdapter);
        // tab_index defaults to 0. Index 2 opens SysNotifyActivity on top instead of selecting the
        // rank tab. In that case selectTab is never called, so currentTab stays -1 and no tab view
        // is marked selected yet.
        int index = getIntent().getIntExtra("tab_index", 0);
        if (index == 2) {
            startActivity(new Intent(this, SysNotifyActivity.class));
        } else {
            selectTab(index);
        }
        // This listener is set after the initial selectTab call. onPageSelected therefore reacts
        // only to later page changes, including swipes, and not to the starting page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the game page at index 0 gets a transparent status bar. Every other page
                // uses color_18181a.
                if(position == 0){
                    setStatusBarColor(Color.TRANSPARENT);
                }else{
                    setStatusBarColor(MainActivity.this.getResources().getColor(R.color.color_18181a));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each registration here has a matching removal in onDestroy. Adding one without its
        // counterpart leaves the singletons holding this activity's handlers after it is
        // destroyed.
        EventDispatcher.getInstance().addHandler(messageHandler);
        AppContainer.getInstance().versionObserver.register(messageHandler);
        AppContainer.getInstance().badgeObserver.register(messageHandler);
        AppContainer.getInstance().tabObserver.register(messageHandler);
        // mHandler is the handler inherited from QDActivity. Here it is attached to
        // EventDispatcher for the whole lifetime, and it is attached to the message observers only
        // in onResume.
        EventDispatcher.getInstance().addHandler(mHandler);

        // No callback is passed here. onResume later reads VersionManager.hasUpdate to decide
        // whether mineSpot is shown.
        VersionManager.getInstance().checkVersion((NetCallback) null);
        ModuleManager.getInstance().loadModules();
        ModuleManager.getInstance().refreshModules();

        // The award request is skipped when login_time already equals today's date in yyyy-MM-dd
        // form. An empty or different value triggers it.
        final String time = HyConfigPrefs.getInstance().getString("login_time");
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            if (TextUtils.isEmpty(time) || !time.equals(format.format(new Date()))) {
                GameRoomApi gameRoomApi = new GameRoomApi();
                gameRoomApi.getLoginAward(new UICallBack() {
                    @Override
                    public void onUICallBack(Object o) {
                        handleLoginAward((LoginAwardResult) o);
                    }

                    // Shows the seven-day dialog only for a successful reply with data, when the
                    // server's today differs from login_time and today's bit in state is clear.
                    public void handleLoginAward(LoginAwardResult result) {
                        if (result != null && result.isSuccess() && result.data != null) {
                            if (TextUtils.isEmpty(time) || !time.equals(result.data.today)) {
                                try {
                                    //登录天
                                    long logTime = format.parse(result.data.today).getTime();
                                    //第一次登陆天
                                    long firstLogTime = format.parse(result.data.sign_time).getTime();
                                    //相差天数
                                    int day = (int) Math.round((logTime - firstLogTime) / (3600000.0 * 24));
                                    // Bit n of state marks day n after sign_time as claimed. For
                                    // example, today three days after sign_time gives day 3 and
                                    // dayBit 8. A state of 5 (binary 101) has that bit clear, so
                                    // the dialog shows, while 13 (binary 1101) suppresses it.
                                    // Rounding lets a span that is not a whole number of days,
                                    // such as 71.9 hours, still count as day 3.
                                    int dayBit = 1 << day;
                                    //奖励是否已领取
                                    boolean award = (result.data.state & dayBit) == dayBit;
                                    if (!award) {
                                        new SevenDayLoginDialog(MainActivity.this, result.data).show();
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The previous invite result cached in ConfigCache is the baseline that a fresh reply is
        // compared against to find what is new.
        InviteSucResult inviteSucResult = ConfigCache.getInstance().getObject(InviteSucResult.class);
        try {
            // With no cached result, the request is always made. Otherwise it is made only while
            // the cached total award is still below reward_max.
            if (inviteSucResult == null || (inviteSucResult.my_award_detail.total_award_money < inviteSucResult.rewardinfo.reward_max)) {
                UserRequest userRequest = new UserRequest();
                userRequest.getInviteInfo(new UICallBack() {
                    @Override
                    public void onUICallBack(Object o) {
                        handleInviteResult((InviteSucResult) o);
                    }

                    public void handleInviteResult(InviteSucResult result) {
                        if (result != null && result.isSuccess()) {
                            InviteActureInfo info = new InviteActureInfo();
                            if (inviteSucResult != null) {
                                // With a cached result, only the difference is reported. For
                                // example, a cached total of 10 and a new total of 25 give an
                                // award of 15. Only invitees whose jid is absent from the cached
                                // list are listed.
                                info.award = result.my_award_detail.total_award_money - inviteSucResult.my_award_detail.total_award_money;
                                info.infos = new ArrayList<>();
                                if (result.invite_user_list != null) {
                                    for (int i=0; i<result.invite_user_list.size(); i++) {
                                        //去重,记录新增的好友列表
                                        SUserInfo user = result.invite_user_list.get(i);
                                        boolean find = false;
                                        // The null check in the loop condition treats a missing
                                        // cached list as empty, so every new invitee then counts
                                        // as new.
                                        for (int j=0; inviteSucResult.invite_user_list != null && j< inviteSucResult.invite_user_list.size() ; j++) {
                                            if (inviteSucResult.invite_user_list.get(j).jid.equals(user.jid)) {
                                                find = true;
                                                break;
                                            }
                                        }
                                        if (!find) {
                                            info.infos.add(user);
                                        }
                                    }
                                }

                            } else {
                                // When nothing is cached, the whole server total and list count as
                                // new.
                                info.award = result.my_award_detail.total_award_money;
                                info.infos = result.invite_user_list;
                            }

                            // The dialog needs both at least one new invitee and a positive award.
                            // The fresh result is cached either way, so the next launch compares
                            // against it.
                            if (info.infos != null && info.infos.size() > 0 && info.award > 0) {
                                new InviteSuccessDialog(MainActivity.this, info).show();
                            }
                            ConfigCache.getInstance().putObject(result);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a chat_id extra, the app tries to reopen the last saved game. With one, it opens
        // that chat instead, so a launch does only one of the two.
        if(TextUtils.isEmpty(getIntent().getStringExtra("chat_id"))){

            resumeLastGame();
        }else {
            String chatId = getIntent().getStringExtra("chat_id");
            boolean isGroup = getIntent().getBooleanExtra("is_group", false);
            if(!TextUtils.isEmpty(chatId)) {
                // is_group defaults to false, so a missing flag opens a one-to-one chat.
                if (isGroup) {
                    GroupChatActivity.start(this, null, chatId);
                } else {
                    ChatActivity.start(this, chatId);
                }
            }
        }
        // Refreshes the session user when one is logged in. The reply's gameData is attached to
        // its userInfo before that object replaces the session copy and the header is redrawn.
        if(SessionManager.getCurrentUserInfo() != null){
            String userId = SessionManager.getCurrentUserInfo().jid;
            UserRequest userRequest=new UserRequest();
            userRequest.getAccountInfo(userId, new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleAccountInfo((AccountInfoResult) o);
                }

                public void handleAccountInfo(AccountInfoResult result) {
                    if(result != null && result.isSuccess() && result.userInfo != null){
                        result.userInfo.game_data = result.gameData;
                        result.userInfo.game_data = result.gameData;
                        SessionManager.setCurrentUserInfo(result.userInfo);
                        if(userInfoListener != null)
                            userInfoListener.refresh();
                    }
                }
            });
        }
    }


    /**
     * These action names are exactly the cases handled in actionReceiver. A new case there needs
     * its action added here as well, or it is never delivered.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_friend_msg");
        filter.addAction("invite");
        filter.addAction("chat");
        filter.addAction("error_msg");
        filter.addAction("invoke_msg");
        filter.addAction("profile");
        filter.addAction("restar_game");
        filter.addAction("share");
        filter.addAction("ver_error_msg");
        filter.addAction("check_if_has_first_game");
        filter.addAction("game_page_end");
        filter.addAction("update_user_info");

        // Only this app's own broadcasts reach the receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33, this overload delivers only broadcasts from senders that hold the
            // package-named permission.
            registerReceiver(actionReceiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }


    /**
     * Reopens the room saved under last_game. The key is cleared as soon as the reply arrives,
     * whatever it says, so each saved id is tried once. The room opens only for a successful reply
     * that carries a game_server.
     */
    private void resumeLastGame(){
        String gameId = HyConfigPrefs.getInstance().getString("last_game");
        if(!TextUtils.isEmpty(gameId)) {
            // The progress dialog stays up until the reply arrives. Dismissing it is the first
            // step of the callback.
            showProgressDialog("");
            final GameRoomApi gameRoomApi = new GameRoomApi();
            gameRoomApi.getGameServer(gameId, new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleGameServerResult((GameServerResult) o);
                }

                public void handleGameServerResult(GameServerResult result) {
                    dismissProgressDialog();
                    HyConfigPrefs.getInstance().putString("last_game", (String) null);
                    if(result != null && result.isSuccess() && result.game_server != null){
                        GameRoomActivity.launchByRoomId(MainActivity.this, Long.parseLong(gameId));
                    }
                }
            });
        }
    }
    private void findSpotViews() {
        homeSpot = (ImageView)findViewById(R.id.iv_spot_home);
        matchSpot = (ImageView)findViewById(R.id.iv_spot_match);
        msgSpot = (ImageView)findViewById(R.id.iv_spot_msg);
        mineSpot = (ImageView)findViewById(R.id.iv_spot_mine);
        msgBadge = (TextView)findViewById(R.id.tv_spot_msg);
        mineBadge = (TextView)findViewById(R.id.tv_spot_mine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from onCreate. The message observers were already released in
        // onPause.
        unregisterReceiver(actionReceiver);
        EventDispatcher.getInstance().removeHandler(messageHandler);
        AppContainer.getInstance().versionObserver.unregister(messageHandler);
        AppContainer.getInstance().badgeObserver.unregister(messageHandler);
        AppContainer.getInstance().tabObserver.unregister(messageHandler);
        EventDispatcher.getInstance().removeHandler(mHandler);
    }

    /**
     * Handles deep links. Host launch needs nothing beyond showing this screen. Host room opens
     * the room whose id is the first path segment, so a path of /42 opens room 42. A null URI or
     * host, a missing segment or a non-numeric id throws inside the try and is only logged.
     */
    private void handleLaunchUri(Uri uri){
        try {
            if(uri.getHost().equals("launch")){
                // a plain launch needs no further handling
            }else if(uri.getHost().equals("room")){
                long roomId = Long.parseLong(uri.getPathSegments().get(0));
                GameRoomActivity.launchByRoomId(this, roomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarWhiteMode();
        refreshBadges();
        // The update dot is recomputed on every resume, so it disappears once VersionManager no
        // longer reports an update.
        if (VersionManager.getInstance().hasUpdate()) {
            mineSpot.setVisibility(View.VISIBLE);
        } else {
            mineSpot.setVisibility(View.GONE);
        }

        // Message observers are attached only while the activity is in the foreground. onPause
        // detaches them.
        AppContainer.getInstance().messageObserver.register(mHandler);
        AppContainer.getInstance().groupMessageObserver.register(mHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppContainer.getInstance().messageObserver.unregister(mHandler);
        AppContainer.getInstance().groupMessageObserver.unregister(mHandler);
    }

    @Override
    protected void handleContextMessage(Message msg) {
        super.handleContextMessage(msg);
        refreshBadges();
    }

    /**
     * Resets the cached values, runs the database counts on a background task, then posts the view
     * update through msgSpot so the views are changed on the main thread.
     */
    private void refreshBadges() {
        unreadCount = 0;
        hasNewNotify = false;
        new BackgroundTask() {
            private int unreadCountNow;
            private boolean hasNewNotifyNow;

            @Override
            protected void doInBackground() {
                unreadCountNow = MailBoxDAO.getUnreadCount();
                NotifyMsgDAO notifyMsgDAO = new NotifyMsgDAO();
                // Notify types 1 and 2 are counted separately, and only their sum matters. One
                // unread entry of either type is enough to set the dot.
                int fuCount = notifyMsgDAO.queryMsgCountByMsgTypesAndState(ChatBoxFragment.getIdsByType(1), false);
                int fuAccountCount = notifyMsgDAO.queryMsgCountByMsgTypesAndState(ChatBoxFragment.getIdsByType(2), false);

                hasNewNotifyNow = (fuCount + fuAccountCount) > 0;
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // currentTab is read when the runnable runs, not when the query started. A tab
                // switch made during the query is therefore respected.
                msgSpot.post(new Runnable() {
                    @Override
                    public void run() {
                        unreadCount = unreadCountNow;
                        hasNewNotify = hasNewNotifyNow;
                        // On the chat-box tab, index 3, both indicators stay hidden. Elsewhere a
                        // positive unread count wins: 5 shows the text 5 and hides the dot. The
                        // dot appears only when the unread count is 0 but a notification is new.
                        if (currentTab == 3) {
                            msgSpot.setVisibility(View.GONE);
                            msgBadge.setVisibility(View.GONE);
                        } else if (unreadCount > 0) {
                            msgBadge.setVisibility(View.VISIBLE);
                            msgBadge.setText(""+unreadCount);
                            msgSpot.setVisibility(View.GONE);
                        } else if (hasNewNotify) {
                            msgBadge.setVisibility(View.GONE);
                            msgSpot.setVisibility(View.VISIBLE);
                        } else {
                            msgSpot.setVisibility(View.GONE);
                            msgBadge.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.execute();
    }

    private void setStatusBarColor(int color){
        getTintManager().setStatusBarTintColor(color);
    }

    /**
     * For an intent delivered to the running activity, a VIEW intent is handled only as a deep
     * link and its extras are ignored. Other intents follow the tab and chat routing of onCreate,
     * but the last game is never resumed here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(Intent.ACTION_VIEW.equals(intent.getAction())){
            handleLaunchUri(intent.getData());
        } else {
            int index = intent.getIntExtra("tab_index", 0);
            if (index == 2) {
                startActivity(new Intent(this, SysNotifyActivity.class));
            } else {
                selectTab(index);
            }
            if(!TextUtils.isEmpty(intent.getStringExtra("chat_id"))) {
                String chatId = intent.getStringExtra("chat_id");
                boolean isGroup = intent.getBooleanExtra("is_group", false);
                if (isGroup) {
                    GroupChatActivity.start(this, null, chatId);
                } else {
                    ChatActivity.start(this, chatId);
                }
            }
        }
    }

    /**
     * Does nothing when i is already the current tab. Otherwise it clears every tab's selected
     * state before marking tab i and jumps the pager without animation. It then hides the message
     * indicators on tab 3, or recounts them on any other tab. i must lie from 0 to 4, the range of
     * tabViews.
     */
    private void selectTab(int i) {
        if (currentTab != i) {
            for (int j=0; j<tabViews.size(); j++) {
                tabViews.get(j).setSelected(false);
            }
            tabViews.get(i).setSelected(true);
            viewPager.setCurrentItem(i, false);
            currentTab = i;
            if (currentTab == 3) {
                msgBadge.setVisibility(View.GONE);
                msgSpot.setVisibility(View.GONE);
            } else {
                refreshBadges();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    public void setUserInfoListener(GameHeaderView userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    /**
     * Runs on the main thread for each action added in registerActions, and each case reads its
     * own extras.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "add_friend_msg": {
                    UserInfo userInfo = (UserInfo) intent.getSerializableExtra("user_info");
                    UserInfoCache2.getInstance().cacheIfAbsent(userInfo);
                    MessageManager.getInstance().sendFriendRequest(userInfo, null);
                }
                break;
                case "invite": {
                    // The share_data type picks the platform. An empty url shares the image with
                    // its title and content, and a non-empty url shares a web page. A null payload
                    // or an unknown type does nothing.
                    ShareData data = (ShareData) intent.getSerializableExtra("share_data");
                    if (data != null) {
                        switch (data.type) {
                            case "we_chat":
                                // Without WeChat installed, a short toast asks the user to install
                                // it and nothing is shared. friend_cycle applies the same check.
                                if (!WeChatUtils.isWeChatInstalled()) {
                                    ToastUtils.show(MainActivity.this,"请安装微信",Toast.LENGTH_SHORT);
                                } else {
                                    if(TextUtils.isEmpty(data.url)) {
                                        ShareManager.getInstance().shareImage(MainActivity.this, ShareManager.SharePlatform.WX, data.imagePath,
                                            data.title, data.content);
                                    } else {
                                        ShareManager.getInstance().shareWeb(MainActivity.this, ShareManager.SharePlatform.WX, data.url,
                                                data.imagePath, data.title, data.content);
                                    }
                                }
                                break;
                            case "friend_cycle":
                                if (!WeChatUtils.isWeChatInstalled()) {
                                    ToastUtils.show(MainActivity.this,"请安装微信",Toast.LENGTH_SHORT);
                                } else {
                                    if(TextUtils.isEmpty(data.url)) {
                                        ShareManager.getInstance().shareImage(MainActivity.this, ShareManager.SharePlatform.PYQ, data.imagePath,
                                                data.title, data.content);
                                    } else {
                                        ShareManager.getInstance().shareWeb(MainActivity.this, ShareManager.SharePlatform.PYQ, data.url,
                                                data.imagePath, data.title, data.content);
                                    }
                                }

                                break;
                            // Unlike the other platforms, weibo sharing starts without an
                            // installed-app check.
                            case "weibo":
                                if(TextUtils.isEmpty(data.url)){
                                    ShareManager.getInstance().shareImage(MainActivity.this, ShareManager.SharePlatform.WB, data.imagePath,
                                            data.title, data.content);
                                }else {
                                    ShareManager.getInstance().shareWeb(MainActivity.this, ShareManager.SharePlatform.WB, data.url,
                                            data.imagePath, data.title, data.content);
                                }
                                break;
                            case "qq":
                                // Both qq and qq_zone require QQ to be installed. Otherwise they
                                // only show a toast.
                                if (!WeChatUtils.isQQInstalled(MainActivity.this)) {
                                    ToastUtils.show(MainActivity.this, "请安装QQ", Toast.LENGTH_SHORT);
                                } else {
                                    if(TextUtils.isEmpty(data.url)) {
                                        ShareManager.getInstance().shareImage(MainActivity.this, ShareManager.SharePlatform.QQ, data.imagePath,
                                            data.title, data.content);
                                    } else {
                                        ShareManager.getInstance().shareWeb(MainActivity.this, ShareManager.SharePlatform.QQ, data.url,
                                                data.imagePath, data.title, data.content);
                                    }
                                }
                                break;
                            case "qq_zone":
                                if (!WeChatUtils.isQQInstalled(MainActivity.this)) {
                                    ToastUtils.show(MainActivity.this, "请安装QQ", Toast.LENGTH_SHORT);
                                } else {
                                    if(TextUtils.isEmpty(data.url)) {
                                        ShareManager.getInstance().shareImage(MainActivity.this, ShareManager.SharePlatform.QZONE, data.imagePath,
                                            data.title, data.content);
                                    } else {
                                        ShareManager.getInstance().shareWeb(MainActivity.this, ShareManager.SharePlatform.QZONE, data.url,
                                                data.imagePath, data.title, data.content);
                                    }
                                }
                                break;
                        }
                    }
                }
                break;
                case "error_msg": {
                    String msg = intent.getStringExtra("msg");
                    ToastUtils.show(MainActivity.this, msg, Toast.LENGTH_SHORT);
                }
                break;
                case "invoke_msg": {
                    // Type 1 invites one user and type 2 invites a group. Any other type,
                    // including the default 0, is ignored. room_id defaults to 0 when absent.
                    int type = intent.getIntExtra("type", 0);
                    if (type == 1) {
                        UserInfo userInfo = (UserInfo) intent.getSerializableExtra("user_info");
                        UserInfoCache2.getInstance().cacheIfAbsent(userInfo);
                        long roomId = intent.getLongExtra("room_id", 0);
                        String gameName = intent.getStringExtra("game_name");
                        String gameId = intent.getStringExtra("game_id");
                        MessageManager.getInstance().sendGameInvite(userInfo, roomId, gameName, gameId, null);
                    } else if (type == 2) {
                        // The group is cached before the invitation is sent to its groupId.
                        Group group = (Group) intent.getSerializableExtra("group");
                        GroupCache.cacheGroup(group);
                        long roomId = intent.getLongExtra("room_id", 0);
                        String gameName = intent.getStringExtra("game_name");
                        String gameId = intent.getStringExtra("game_id");
                        GroupMessageEngine.getInstance().sendGameInvitation(group.groupId, roomId, gameName, gameId, null);
                    }
                }
                    break;
                case "profile": {
                    UserInfo userInfo = (UserInfo) intent.getSerializableExtra("user_info");
                    String jid = intent.getStringExtra("user_jid");
                    ProfileActivity.start(MainActivity.this, userInfo, jid);
                }
                    break;
                case "chat": {
                    String jid = intent.getStringExtra("user_jid");
                    ChatActivity.start(MainActivity.this, jid);
                }
                    break;
                case "share": {
                    // Copies the image to the share image path when the source file exists. It
                    // then builds a thumbnail from that path and shares it to WeChat with fixed
                    // title and description strings.
                    String path = intent.getStringExtra("path");
                    WXImageObject imgObj = new WXImageObject();
                    Logger.debug(TAG, "ACTION_SHARE path:" + path);
                    File file = new File(path);
                    String tmpPath = FileUtils.getShareImagePath();
                    if (file.exists()) {
                        Logger.debug(TAG, "file.exists:" + file.exists());
                        FileUtils.prepareFile(tmpPath);
                        FileUtils.copyFile(file, new File(tmpPath));
                    }
                    byte []thumbData = WeChatUtils.getThumbData(tmpPath);
                    imgObj.imagePath = tmpPath;
                    WeChatUtils.shareImage(context, imgObj, "分享标题", "分享描述", thumbData);
                }
                case "restar_game": {
                    // Starts the room screen only for a positive room_id, and passes room_pwd on
                    // in the launch intent.
                    long roomId = intent.getLongExtra("room_id", 0);
                    if (roomId > 0) {
                        Intent roomIntent =  GameRoomActivity.createLaunchIntent(MainActivity.this, roomId);
                        roomIntent.putExtra("room_pwd", intent.getStringExtra("room_pwd"));
                        startActivity(roomIntent);
                    }
                }
                    break;
                case "ver_error_msg": {
                    // Returns early while a version dialog is showing, so repeated broadcasts do
                    // not stack dialogs.
                    if (versionDialog != null && versionDialog.isShowing()) {
                        return;
                    }
                    versionDialog = DialogUtils.generateDialog(MainActivity.this,
                            "当前app版本不支持进行该游戏，请更新到最新版",
                            "更新", "取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    versionDialog.dismiss();
                                    versionDialog = null;
                                    showProgressDialog("");
                                    // Runs a fresh version check, then opens the download URL
                                    // through ACTION_VIEW. The URL is read from VersionManager,
                                    // not from the callback's VersionInfo. A failure such as
                                    // having no app for the URL is only logged.
                                    VersionManager.getInstance().checkVersion(new UICallBack() {
                                        @Override
                                        public void onUICallBack(Object o) {
                                            openDownloadUrl((VersionInfo) o);
                                        }

                                        public void openDownloadUrl(VersionInfo info) {
                                            try {
                                                dismissProgressDialog();
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(VersionManager.getInstance().getDownloadUrl()));
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    versionDialog.dismiss();
                                    versionDialog = null;
                                }
                            });
                    versionDialog.show();
                }

                break;
                case "check_if_has_first_game":
                    // The first-game flag goes from 0 to 1 on the first broadcast. Later
                    // broadcasts leave it unchanged.
                    if (UserPreferences.getInstance().getInt("key_has_first_game_flag", 0) == 0) {
                        UserPreferences.getInstance().putInt("key_has_first_game_flag", 1);
                    }
                    break;

                case "game_page_end":
                    // Ends the analytics page timing recorded under the GameRoomActivity page
                    // name.
                    TCAgent.onPageEnd(context.getApplicationContext(), "GameRoomActivity");
                    break;

                case "update_user_info":
                    try {
                        // A null user leaves the session user unchanged, but the header is still
                        // refreshed. The try keeps a failed extra read from escaping the receiver.
                        UserInfo userInfo = (UserInfo) intent.getSerializableExtra("user_info");
                        if (userInfo != null) {
                            SessionManager.setCurrentUserInfo(userInfo);
                        }
                        if(userInfoListener != null){
                            userInfoListener.refresh();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };
}
