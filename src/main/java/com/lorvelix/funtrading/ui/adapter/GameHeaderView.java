/*
 * Builds the top of a game lobby screen: a swipeable header whose first page shows the signed-in
 * user's stats and action buttons, plus page dots and two side containers. The constructor
 * inflates the layout and wires the pager, dots and containers. The inner adapter creates pages on
 * demand, and each page creation calls refreshData, which binds session user data and rank names
 * and then chains a task request and a banner request. Tapping "enter room" runs a chain of steps:
 * an input dialog, a progress dialog, a server lookup, and then either a room launch or a dialog
 * chosen by game state or error code. A Handler message loop counts down once per second while
 * timerRunning is set. The outer context and userInfo are shared with the adapter, whose view
 * fields are filled only when page 0 is instantiated.
 */
package com.lorvelix.funtrading.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.url.UrlConfig;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.AchievementActivity;
import com.lorvelix.funtrading.ui.activity.EntryGameRoomActivity;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.funtrading.ui.activity.TaskActivity;
import com.lorvelix.funtrading.ui.activity.WatchGameActivity;
import com.lorvelix.funtrading.ui.dialog.CountdownDialog;
import com.lorvelix.funtrading.ui.dialog.CreateRoomDialog;
import com.lorvelix.funtrading.ui.dialog.LessCreditDialog;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.tools.ViewVisibilityUtils;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.ui.util.DelayedTaskUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.result.BannersResult;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.network.http.data.result.GetServerErrorResult;
import com.lorvelix.network.http.data.result.RankInfo;
import com.lorvelix.network.http.data.result.Task;
import com.lorvelix.network.http.data.result.TaskListResult;
import com.lorvelix.ui.activity.FullScreenWebViewActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.ClipViewPager;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.funtrading.ui.view.TimeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a View itself: it owns a rootView that callers obtain through getView() and add to their own
 * layout. It also acts as the click listener for the two side containers.
 */
public class GameHeaderView implements View.OnClickListener {

    private View rootView;
    /**
     * Room joining casts this to QDActivity, so it must be a QDActivity whenever the enter-room
     * button is used.
     */
    Context context;

    private LinearLayout leftContainer;
    private LinearLayout rightContainer;

    private TextView countdownView;

    private LinearLayout dotLayout;
    private ImageView firstDot;
    private ImageView secondDot;
    private ImageView thirdDot;

    private ClipViewPager viewPager;
    private GameHeaderPagerAdapter pagerAdapter;
    private ArrayList<GameListInfo> gameList;
    private UserInfo userInfo;

    private String webUrl;

    public GameHeaderView(Context c) {
        this.context = c;
        // The layout is inflated without a parent, so its root layout_* attributes take effect
        // only once the caller adds the view to a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_game_header, null);

        dotLayout = (LinearLayout) rootView.findViewById(R.id.layout_dot);
        ViewVisibilityUtils.hide(dotLayout);
        firstDot = (ImageView) rootView.findViewById(R.id.first_dot);
        secondDot = (ImageView) rootView.findViewById(R.id.second_dot);
        thirdDot = (ImageView) rootView.findViewById(R.id.third_dot);
        // Must run after the three dots are looked up, since updateDots dereferences all of them;
        // it marks the first dot selected before any swipe.
        updateDots(0);

        viewPager = (ClipViewPager) rootView.findViewById(R.id.viewpager);
        pagerAdapter = new GameHeaderPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one attached, so swiping among a few
        // pages does not re-run instantiateItem and its refreshData.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the dot indicator in step with the pager; positions beyond 2 leave every
                // dot unselected.
                updateDots(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        leftContainer = (LinearLayout) rootView.findViewById(R.id.left_container);
        rightContainer = (LinearLayout) rootView.findViewById(R.id.right_container);
        // Both containers share the outer onClick, which tells them apart by view id.
        leftContainer.setOnClickListener(this);
        rightContainer.setOnClickListener(this);
    }


    /**
     * Skips the first refresh() call, because instantiateItem already runs refreshData when page 0
     * is first built.
     */
    private boolean firstLoad = true;

    /**
     * Later calls reload user info, rank names, tasks and banners through the adapter.
     */
    public void refresh() {
        if (firstLoad) {
            // 第一次不刷新
            firstLoad = false;
        } else {
            if (pagerAdapter != null) {
                pagerAdapter.refreshData();
            }
        }
    }

    public void setGameList(ArrayList<GameListInfo> gameList) {
        this.gameList = gameList;
    }


    public View getView() {
        return rootView;
    }

    /**
     * Lowered by 1000 on each handler tick and displayed clamped at zero.
     */
    private long remainingMillis;
    boolean timerRunning;

    /**
     * Passing true posts one message that reschedules itself every second, and each further true
     * call adds another such loop. Passing false posts nothing; the loop stops once its next tick
     * sees the flag cleared.
     */
    public void setTimerRunning(boolean running) {
        this.timerRunning = running;
        if (timerRunning)
            countdownHandler.sendEmptyMessage(0);
    }

    // Ticks the countdown once per second while the timer is running
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While countdownView is null, a tick does nothing and does not reschedule, so the
            // loop ends until setTimerRunning(true) is called again.
            if (countdownView != null) {
                // Example: 2500 becomes 1500, then 500, then -500, which is shown as 0.
                remainingMillis -= 1000;
                ((TimeView) countdownView).setSuffixText("后可领取");
                ((TimeView) countdownView).calculateTime(remainingMillis > 0 ? remainingMillis : 0, false);
                // The view is hidden only when the value lands exactly on 0, as when starting from
                // 3000 (2000, 1000, 0). A start of 2500 never matches.
                if (remainingMillis == 0) {
                    ViewVisibilityUtils.hide(countdownView);
                }
                // Rescheduling depends on the flag at tick time, so clearing timerRunning stops
                // the loop after the tick already queued.
                if (timerRunning) countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    public void bindPager(ViewPager pager) {
        viewPager.setBindPager(pager);
    }

    /**
     * Holds direct references to the page-0 widgets so refreshData and the task loader can update
     * them after inflation. Page keys are the page views themselves.
     */
    class GameHeaderPagerAdapter extends PagerAdapter implements View.OnClickListener {
        ImageView avatarView;
        ImageView vipView;
        TextView nameView;
        TextView levelView;
        TextView moneyView;

        View moneyContainer;

        TextView firstRankName;
        TextView secondRankName;

        TextView gradeView;
        TextView winRateView;
        TextView diamondView;
        View taskSpot;
        TextView taskButton;
        ImageView addButton;

        TextView enterRoomButton;
        TextView buildRoomButton;

        TextView performanceButton;
        TextView corseButton;
        TextView shopButton;

        /**
         * 弹窗
         */
        Dialog dialog;
        CreateRoomDialog roomDialog;
        private TaskListResult taskResult;
        private BannersResult banners;
        /**
         * Set when any loaded task has result == 1, and used to show the red task spot.
         */
        private boolean hasUnfinishedTask;

        @Override
        public int getCount() {
            // Only positions below pageCount are requested by the pager.
            return pageCount;
        }

        private List<RankInfo> rankList = new ArrayList<RankInfo>();

        /**
         * With a value of 1, only page 0 (the profile page) is ever instantiated, so the rank-page
         * fields stay null.
         */
        private int pageCount = 1;

        private void refreshData() {

            // Refreshes the shared outer userInfo from the session before binding.
            userInfo = SessionManager.getCurrentUserInfo();
            // Binds right away only when page 0 exists and a user is logged in; otherwise it
            // retries once, one second later, under the same two checks.
            if (avatarView != null && userInfo != null) {
                bindUserInfo();
            } else {
                //延迟绑定
                DelayedTaskUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (avatarView != null && SessionManager.getCurrentUserInfo() != null) {
                            bindUserInfo();
                        }
                    }
                }, 1 * 1000);
            }

            // Each rank page shows the title and nickname of rankList entry 0 or 1, and only once
            // that page has been built.
            if(this.firstRankName != null) {
                this.firstRankName.setText(rankList.get(0).user_title+ "  " +rankList.get(0).nickname);
            }

            if(this.secondRankName != null) {
                this.secondRankName.setText(rankList.get(1).user_title+ "  " +rankList.get(1).nickname);
            }
            // Tasks and banners reload on every refresh, not only on the first load.
            loadTasksAndBanners();
        }

        /**
         * Reads the session user again instead of the field, because the delayed path can run
         * after the session has changed. It relies on every page-0 view being set, and they are
         * all set together whenever avatarView is.
         */
        private void bindUserInfo() {
            userInfo = SessionManager.getCurrentUserInfo();
            AvatarLoader.loadAvatar(avatarView, userInfo);
            userInfo.displayName(nameView);

            levelView.setText("Lv. " + userInfo.level);
            moneyView.setText("" + userInfo.gold_num);
            // Example: at level 5 with rank 0 the grade is hidden; at level 9 with rank 0 it is
            // shown as formatRank(0) plus the suffix.
            if (userInfo.level > 8 || userInfo.rank != 0) {
                gradeView.setVisibility(View.VISIBLE);
                gradeView.setText(DisplayUtils.formatRank(userInfo.rank) + " 阶");
            } else {
                gradeView.setVisibility(View.GONE);
            }

            winRateView.setText("胜率 " + userInfo.getWinRate() + "%");
            diamondView.setText("" + userInfo.diamond_num);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            // Position 0 inflates the profile page with all its buttons. Any other position
            // inflates a rank page that shares one layout.
            if (position == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.game_header_item_viewpager_new, container, false);
                avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
                levelView = (TextView) view.findViewById(R.id.tv_level);
                moneyView = (TextView) view.findViewById(R.id.tv_money);
                nameView = (TextView) view.findViewById(R.id.tv_name);
                taskButton = (TextView) view.findViewById(R.id.btn_task);
                taskSpot = view.findViewById(R.id.iv_task_spot);
                vipView = (ImageView) view.findViewById(R.id.iv_vip_state);

                moneyContainer = view.findViewById(R.id.view_money);
                moneyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The money area opens the store page from UrlConfig.getStoreType2Url in a
                        // full-screen web view.
                        FullScreenWebViewActivity.start(context, UrlConfig.getStoreType2Url());
                    }
                });
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the session user at click time, not the userInfo field.
                        ProfileActivity.start(context, SessionManager.getCurrentUserInfo(), SessionManager.getCurrentUserInfo().jid);
                    }
                });
                // The name, level and win-rate views go to the adapter's onClick, which opens the
                // same profile screen.
                nameView.setOnClickListener(this);
                levelView.setOnClickListener(this);

                gradeView = (TextView) view.findViewById(R.id.tv_grade);
                winRateView = (TextView) view.findViewById(R.id.tv_win_rate);
                diamondView = (TextView) view.findViewById(R.id.tv_diamond);
                addButton = (ImageView) view.findViewById(R.id.iv_add);

                enterRoomButton = (TextView) view.findViewById(R.id.btn_enter_room);
                buildRoomButton = (TextView) view.findViewById(R.id.btn_build_room);

                performanceButton = (TextView) view.findViewById(R.id.btn_performance);
                corseButton = (TextView) view.findViewById(R.id.btn_corse);
                shopButton = (TextView) view.findViewById(R.id.btn_shop);

                winRateView.setOnClickListener(this);
                enterRoomButton.setOnClickListener(this);
                buildRoomButton.setOnClickListener(this);
                performanceButton.setOnClickListener(this);
                corseButton.setOnClickListener(this);
                taskButton.setOnClickListener(this);
                shopButton.setOnClickListener(this);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.game_header_item_viewpager_1, container, false);
                // Position 1 shows the first rank entry; any higher position writes to the
                // second-rank field.
                if (position == 1) {
                    firstRankName = (TextView)view.findViewById(R.id.tv_name);
                } else {
                    secondRankName = (TextView)view.findViewById(R.id.tv_name);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page index maps to rankList[position - 1], so page 1 opens the first
                        // entry's rank_url and page 2 the second.
                        WebViewActivity.open(context, rankList.get(position - 1).rank_url);
                        Logger.log("rankUrl====>" + rankList.get(position - 1).rank_url);
                    }
                });
            }
            // Runs after the page's views are looked up, so the bind sees them, and before the
            // view is added to the container.
            refreshData();
            container.addView(view);
            return view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The name case has no break and falls through, so name, level and win-rate taps
                // all open the profile.
                case R.id.tv_name:
                    //个人主页
                case R.id.tv_level:
                case R.id.tv_win_rate:
                    ProfileActivity.start(context, SessionManager.getCurrentUserInfo(), SessionManager.getCurrentUserInfo().jid);
                    break;
                case R.id.btn_task:
                    // Passes whatever the last successful loads stored; either value is null until
                    // its own request has succeeded.
                    TaskActivity.start(context, taskResult, banners);
                    break;
                case R.id.btn_enter_room:
                    // A fresh input dialog is created on each tap, and the callback refers to it
                    // through the roomDialog field.
                    roomDialog = new CreateRoomDialog(context);
                    roomDialog.setCallback(new DialogUtils.GetStringCallback() {
                        @Override
                        public void onGetString(String id) {

                            // An empty room number keeps the dialog open and only shows a toast.
                            if (TextUtils.isEmpty(id)) {
                                ToastUtils.show(context,"请输入房间号",Toast.LENGTH_SHORT);
                                return;
                            }
                            roomDialog.dismiss();
                            ((QDActivity) context).showProgressDialog("");
                            GameRoomApi gameRoomApi = new GameRoomApi();
                            // One of the two result handlers runs on each outcome, and each first
                            // dismisses the progress dialog shown above.
                            gameRoomApi.getGameServerTwo(id, new NetCallback() {

                                @Override
                                public void onFailed(Object obj) {
                                    handleFailure((GetServerErrorResult) obj);
                                }

                                @Override
                                public void onSuccess(Object obj) {
                                    handleSuccess((GameServerResult) obj);
                                }

                                public void handleSuccess(final GameServerResult result) {
                                    DelayedTaskUtils.post(new Runnable() {
                                        public void run() {
                                            ((QDActivity) context).dismissProgressDialog();
                                            if (context != null) {
                                                ((QDActivity) context).dismissProgressDialog();
                                            }
                                            // A result that is null or not successful only closes
                                            // the progress dialog, with no message.
                                            if (result != null && result.isSuccess()) {
                                                if (result.roomInfo != null) {
                                                    // game_stat -1 shows an ended-game notice and stops.
                                                    // 1 shows a spectator notice whose confirm button
                                                    // launches the room. Any other value, or a missing
                                                    // roomInfo, launches the room directly.
                                                    if (result.roomInfo.game_stat == -1) {
                                                        dialog = DialogUtils.generateDialog(context, "游戏已结束", "确定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialog.show();
                                                        return;
                                                    } else if (result.roomInfo.game_stat == 1) {
                                                        dialog = DialogUtils.generateDialog(context, "游戏已开始\n你将以观众身份进入", "确定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                                dialog.dismiss();
                                                                GameRoomActivity.launchFromResult(context, result);
                                                            }
                                                        });
                                                        dialog.show();
                                                        return;
                                                    }
                                                }
                                                GameRoomActivity.launchFromResult(context, result);
                                            }
                                        }
                                    });
                                }

                                public void handleFailure(GetServerErrorResult error) {
                                    final GetServerErrorResult finalError = error;
                                    DelayedTaskUtils.post(new Runnable() {
                                        public void run() {
                                            ((QDActivity) context).dismissProgressDialog();
                                            // A failure with no error object gets the same generic
                                            // room-number dialog as unknown codes.
                                            if (finalError == null) {
                                                dialog = DialogUtils.generateDialog(context, "房间号错误或游戏已结束", "确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                dialog.show();
                                                return;
                                            }
                                            // 40325 opens a LessCreditDialog with the server's
                                            // message. 40324 opens a countdown dialog when
                                            // suspend_expire_time is positive, and otherwise shows
                                            // a toast with the server message or a default text.
                                            // Any other code gets the generic dialog.
                                            if (finalError.errorCode == 40325) {
                                                dialog = new LessCreditDialog(context);
                                                ((LessCreditDialog) dialog).showMessage(finalError.errorMessage);
                                            } else if (finalError.errorCode == 40324) {
                                                if (finalError.suspend_expire_time > 0) {
                                                    dialog = new CountdownDialog(context);
                                                    ((CountdownDialog) dialog).startCountdown(finalError.suspend_expire_time);
                                                } else {
                                                    ToastUtils.show(context, TextUtils.isEmpty(finalError.errorMessage) ? "由于你拒绝游戏次数过多，需要等待后再次进入匹配" : finalError.errorMessage, Toast.LENGTH_SHORT);
                                                }
                                            } else {
                                                dialog = DialogUtils.generateDialog(context, "房间号错误或游戏已结束", "确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    roomDialog.show();
                    break;
                case R.id.btn_build_room:
                    // Despite the button id, this starts WatchGameActivity.
                    Intent intent = new Intent(context, WatchGameActivity.class);
                    context.startActivity(intent);
                    break;
                case R.id.btn_performance:
                    AchievementActivity.start(context);
                    break;
                case R.id.btn_corse:
                    // The course page opens in the regular web view, while the shop opens
                    // full-screen.
                    WebViewActivity.open(context, UrlConfig.getCourseUrl());
                    break;
                case R.id.btn_shop:
                    FullScreenWebViewActivity.start(context, UrlConfig.getStoreUrl());
                    break;
            }
        }

        /**
         * The task button stays disabled until the chained banner callback ends. That way the task
         * screen never opens in between the two loads. It is re-enabled even when either request
         * fails. Nothing is loaded while no session user is present.
         */
        private void loadTasksAndBanners() {
            // The user is read once here, and its jid keys the task request.
            UserInfo currentUser = SessionManager.getCurrentUserInfo();
            if (currentUser == null) {
                return;
            }
            if (taskButton != null) {
                // Guarded because loadTasksAndBanners can run before page 0 exists.
                taskButton.setEnabled(false);
            }
            GameRoomApi api = new GameRoomApi();
            api.getTaskList(currentUser.jid, new UICallBack() {
                @Override
                public void onUICallBack(Object obj) {
                    handleTaskResult((TaskListResult) obj);
                }

                public void handleTaskResult(TaskListResult result) {
                    if (result != null && result.isSuccess()) {
                        taskResult = result;
                        // Reset before the scan so that a flag from an earlier load does not
                        // outlive tasks that are now done.
                        hasUnfinishedTask = false;
                        if (result.tasks != null) {
                            for (Task task : result.tasks) {
                                // Example: tasks with results 0, 1 and 2 set the flag; results 0
                                // and 2 alone leave it false.
                                if (task.result == 1) {
                                    hasUnfinishedTask = true;
                                }
                            }
                        }
                        // The red spot follows the flag only after a successful load; a failed
                        // load leaves it as it was.
                        if (taskSpot != null) {
                            if (hasUnfinishedTask) {
                                taskSpot.setVisibility(View.VISIBLE);
                            } else {
                                taskSpot.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Issued from inside the task callback, so the two requests always run one
                    // after the other. Banners are still fetched when the task request fails.
                    new GameRoomApi().getBanners(new UICallBack() {
                        @Override
                        public void onUICallBack(Object obj) {
                            handleBanners((BannersResult) obj);
                        }

                        public void handleBanners(BannersResult result) {
                            if (result != null && result.isSuccess()) {
                                // A failed banner request keeps the banners from the last
                                // successful request.
                                banners = result;
                            }
                            //小红点
                            if (taskSpot.getVisibility() == View.VISIBLE) {
                            }
                            if (banners != null) {
                            }
                            // This is the only place that re-enables the task button after
                            // loadTasksAndBanners disabled it.
                            if (taskButton != null) {
                                taskButton.setEnabled(true);
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Exactly one dot is selected for positions 0 to 2; any other position clears all three.
     */
    private void updateDots(int position) {
        firstDot.setSelected(position == 0);
        secondDot.setSelected(position == 1);
        thirdDot.setSelected(position == 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_container:
                // Taps on the left container do nothing while webUrl is null.
                if (webUrl != null) {
                    WebViewActivity.open(context, webUrl);
                }
                break;
            case R.id.right_container:
                // The right container opens the game-room entry screen without any checks.
                EntryGameRoomActivity.launch(context);
                break;
        }
    }

}
