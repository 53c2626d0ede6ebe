/*
 * Runs the game lobby screen: a list of games under a header with a banner pager, plus the rules
 * for entering a game. Tapping a game is checked in order: a one-time tutorial prompt for games
 * "1" and "3", then a level check, and only then enterGame. enterGame asks the server for a game
 * server, then either launches the room or shows a dialog picked by error code. Each onShow
 * restarts the header timer, refreshes the header and reloads the list, and onHide stops the
 * timer. The handler, registered on three app-wide observables, refreshes the header or enters a
 * game on request, and the single dialog field holds whichever dialog was created last.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvelix.cache.GameListManager;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.activity.MainActivity;
import com.lorvelix.funtrading.ui.activity.VideoPlayerActivity;
import com.lorvelix.funtrading.ui.adapter2.GameBannerPagerAdapter;
import com.lorvelix.funtrading.ui.adapter2.GameListAdapter;
import com.lorvelix.funtrading.ui.dialog.CountdownDialog;
import com.lorvelix.funtrading.ui.dialog.LessCreditDialog;
import com.lorvelix.funtrading.ui.dialog.TeachDialog;
import com.lorvelix.funtrading.ui.adapter.GameHeaderView;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.GameListResult;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.network.http.data.result.GetServerErrorResult;
import com.lorvelix.app.AppContainer;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.url.UrlConfig;
import com.lorvelix.util.DisplayUtils;

/**
 * 游戏主页
 */

public class GameFragment extends BaseGameFragment {

    /**
     * Filled by loadGameList from the GameListManager cache; the click listener reads tapped items
     * back from it.
     */
    private GameListAdapter gameListAdapter;
    private GameBannerPagerAdapter bannerAdapter;

    private GameHeaderView headerView;

    /**
     * 195dp plus the status bar height, set once in setupViews; updateBannerHeight stretches the
     * banner relative to this value.
     */
    private int baseBannerHeight;

    private int bannerHeight;

    /**
     * Shared by every dialog this screen opens, so each new dialog overwrites the reference to the
     * previous one.
     */
    private Dialog dialog;




    @Override
    public void setupViews() {
        headerView = new GameHeaderView(getActivity());
        getListView().addHeaderView(headerView.getView());
        gameListAdapter = new GameListAdapter(getContext());
        getListView().setAdapter(gameListAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The null check makes a tap that maps to no game item do nothing.
                final GameListInfo gameInfo = (GameListInfo) gameListAdapter.getItem(i);
                if (gameInfo != null) {
                    // The tutorial prompt is shown only once per game
                    if (((gameInfo.game_id.equals("1") && SessionManager.getCurrentUser().level >= gameInfo.levelMin )
                            ||( gameInfo.game_id.equals("3") && SessionManager.getCurrentUser().level >= gameInfo.levelMin)) && !HyConfigPrefs.getInstance().getBoolean("teach" + gameInfo.game_id, false)) {
                        // The flag is saved before the dialog shows, so closing the prompt without
                        // pressing either button still stops it from returning.
                        HyConfigPrefs.getInstance().putBoolean("teach" + gameInfo.game_id, true);
                        // Only ids "1" and "3" reach here, so any id that is not "1" gets the
                        // wording for "3".
                        String msg = gameInfo.game_id.equals("1") ? "想了解下跳跳狼人杀怎么玩?" : "想了解下12人局的规则?";
                        String btnTxt = gameInfo.game_id.equals("1") ? "先看视频" : "学习一下";
                        // The first listener opens the tutorial and the second skips it and enters
                        // the game; both dismiss the dialog and clear the field.
                        dialog = new TeachDialog(getContext(), msg, btnTxt, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (gameInfo.game_id.equals("1")) {
                                    // Game "1" plays a video packaged in the app, addressed
                                    // through an android.resource URI built from this package
                                    // name; game "3" opens a rules page in a web view.
                                    String videoUri = "android.resource://" + getContext().getPackageName() + "/2131034113";
                                    VideoPlayerActivity.start(getContext(), videoUri);
                                } else if (gameInfo.game_id.equals("3")) {
                                    WebViewActivity.launch(getContext(), UrlConfig.getRoleRuleUrl());
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                enterGame(gameInfo.game_id);
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });
                        dialog.show();
                        // Returning here means the tap enters the game only through the prompt's
                        // second button.
                        return;
                    }
                    // Game "4" checks level alone. For other games a degree of 3 or more skips the
                    // level minimum: level 2, levelMin 5 and degree 3 still enters, while the same
                    // user with degree 2 gets the locked dialog. Games "1" and "3" below levelMin
                    // skip the prompt and land in this check.
                    if (gameInfo.game_id.equals("4")) {
                        if(SessionManager.getCurrentUser().level < gameInfo.levelMin){
                            dialog = DialogUtils.generateDialog(getActivity(), gameInfo.name + "用于熟练玩家之间竞技和段位评定\n需要Lv." + gameInfo.levelMin + "或以上才能解锁", "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            return;
                        }
                    } else {
                        if (SessionManager.getCurrentUser().level < gameInfo.levelMin && SessionManager.getCurrentUser().degree < 3) {
                            dialog = DialogUtils.generateDialog(getActivity(), "需要Lv." + gameInfo.levelMin + "或以上才能玩" + gameInfo.name, "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            return;
                        }
                    }
                    // Reached only when no prompt was shown and the level check passed.
                    enterGame(gameInfo.game_id);
                }
            }
        });
        if (getActivity() != null) {
            int hSize = DisplayUtils.dpToPx(getContext(), 195);
            // The status bar height comes from the activity's tint manager, which assumes the host
            // is a QDActivity.
            baseBannerHeight = hSize + ((QDActivity) getActivity()).getTintManager().getStatusBarHeight();
        } else {
            // Without an activity, 24dp stands in for the status bar height.
            baseBannerHeight = DisplayUtils.dpToPx(getContext(), 195 + 24);
        }
        bannerHeight = baseBannerHeight;
        // The pager adapter is sized with the base height, not any stretched value.
        bannerAdapter = new GameBannerPagerAdapter(getContext(), baseBannerHeight);
        getBannerPager().setAdapter(bannerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // on swipe.
        getBannerPager().setOffscreenPageLimit(3);
        headerView.bindPager(getBannerPager());
        // The header is registered as the user-info listener of the host MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setUserInfoListener(headerView);
        }
    }

    @Override
    void updateBannerHeight(int dis) {
        if (bannerAdapter != null) {
            ImageView currentView = bannerAdapter.getCurrentView();
            ViewGroup.LayoutParams layoutParams = currentView.getLayoutParams();
            layoutParams.height = baseBannerHeight + dis;
            currentView.setLayoutParams(layoutParams);
        }
    }

    private void enterGame(String gameId) {
        // The loading indicator stays up until one of the two callbacks hides it on the UI thread.
        showLoading("正在进入...");
        new GameRoomApi().getGameServerOne(gameId, new NetCallback() {
            @Override
            public void onSuccess(Object o) {
                handleServerResult((GameServerResult) o);
            }

            public void handleServerResult(final GameServerResult result) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A null or unsuccessful result only hides the loading indicator, with no
                        // message.
                        if (result != null && result.isSuccess()) {
                            GameRoomActivity.launchFromResult(getContext(), result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(Object o) {
                handleServerError((GetServerErrorResult) o);
            }

            public void handleServerError(final GetServerErrorResult error){
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A null error shows a generic retry toast.
                        if (error == null) {
                            ToastUtils.show(getContext(),"请求失败，请重试", Toast.LENGTH_SHORT);
                        } else if (error.errorCode == 40325) {
                            dialog = new LessCreditDialog(getActivity());
                            ((LessCreditDialog)dialog).showMessage(error.errorMessage);
                        } else if (error.errorCode == 40324) {
                            // For code 40324, a positive expire time opens a countdown dialog;
                            // otherwise a toast shows the server message, or fixed text when that
                            // is empty.
                            if (error.suspend_expire_time > 0) {
                                dialog = new CountdownDialog(getActivity());
                                ((CountdownDialog)dialog).startCountdown(error.suspend_expire_time);
                            } else {
                                ToastUtils.show(getActivity(), TextUtils.isEmpty(error.errorMessage) ? "由于你拒绝游戏次数过多，需要等待后再次进入匹" : error.errorMessage, Toast.LENGTH_SHORT);
                            }
                        } else if (error.errorCode == 40326) {
                            // Code 40326 shows the server message, falling back to fixed text when
                            // it is empty.
                            dialog = DialogUtils.generateDialog(getActivity(), TextUtils.isEmpty(error.errorMessage) ? "请在排位赛时间内进入" : error.errorMessage, "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            // Any other code gets a fixed "room number wrong or game ended"
                            // dialog.
                            dialog = DialogUtils.generateDialog(getActivity(), "房间号错误或游戏已结束", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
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

    public void loadGameList() {
        GameListManager.getInstance().loadGameList(new UICallBack() {
            @Override
            public void onUICallBack(Object obj) {
                handleGameList((GameListResult) obj);
            }

            public void handleGameList(GameListResult obj) {
                if (obj != null) {
                    // The adapter and the header both get the manager's cached list, not the
                    // result object; the result only has to be non-null for the update to run.
                    gameListAdapter.setGames(GameListManager.getInstance().getGameList());
                    headerView.setGameList(GameListManager.getInstance().getGameList());
                }
            }
        });
    }

    @Override
    protected void onHide() {
        super.onHide();
        if (headerView != null) {
            headerView.setTimerRunning(false);
        }

    }

    @Override
    protected void onShow() {
        super.onShow();
        if (headerView != null) {
            headerView.setTimerRunning(true);
            headerView.refresh();
        }
        loadGameList();
    }

    @Override
    protected void registerHandlers(Bundle bundle) {
        super.registerHandlers(bundle);
        // The same handler joins three observables; unregisterHandlers must remove it from all
        // three.
        AppContainer.getInstance().gameObservable.addHandler(handler);
        AppContainer.getInstance().clubObservable.addHandler(handler);
        AppContainer.getInstance().noticeObservable.addHandler(handler);
    }

    @Override
    protected void unregisterHandlers() {
        super.unregisterHandlers();
        AppContainer.getInstance().gameObservable.removeHandler(handler);
        AppContainer.getInstance().clubObservable.removeHandler(handler);
        AppContainer.getInstance().noticeObservable.removeHandler(handler);
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages 4119 and 4214 both just refresh the header.
            if(msg.what == 4119) {
                if(headerView!=null){
                    headerView.refresh();
                }
            }  else if(msg.what == 4214){
                if(headerView!=null){
                    headerView.refresh();
                }
            }else {
                // Any other message carries the id of a game to enter
                String body = (String) msg.obj;
                // A null or empty body is ignored, so no request goes out.
                if (!TextUtils.isEmpty(body)) {
                    enterGame(body);
                }
            }
        }
    };
}
