/*
 * Runs one game room on top of a Cocos2d-x GL view. It resolves the game list, the room and its
 * game server, checks the required app version, the room password and the installed game files,
 * then loads the game and opens a RoomModel session once the engine reports it is ready. Two
 * anonymous callbacks carry the traffic: gameRoomCallback receives room events from the session,
 * and appInterface receives requests from the engine through GameHandler. Shared fields such as
 * roomInfo, gameServer, seatInfo and gameSession are replaced when the user plays again, continues
 * or joins another room, and onGameInit then runs again. Leaving goes through finish() and a
 * delayed close.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.GameListManager;
import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.callback.RequestCallback;
import com.lorvelix.callback.SeatClickListener;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.entity.Friend;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.GameSeatAdapter;
import com.lorvelix.funtrading.ui.chat.ChatPanel;
import com.lorvelix.funtrading.ui.adapter.GameInputController;
import com.lorvelix.funtrading.ui.dialog.GameInputDialog;
import com.lorvelix.funtrading.ui.dialog.GameSwitchDialog;
import com.lorvelix.funtrading.ui.dialog.RoomCardDialog;
import com.lorvelix.funtrading.ui.dialog.RoomMemberDialog;
import com.lorvelix.funtrading.ui.dialog.SendFlowerDialog;
import com.lorvelix.funtrading.ui.dialog.ShareDialog;
import com.lorvelix.funtrading.ui.dialog.UserCardDialog;
import com.lorvelix.funtrading.ui.dialog.VoiceSettingDialog;
import com.lorvelix.funtrading.ui.model.RoomModel;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.LoadingDialog;
import com.lorvelix.game.GameManager;
import com.lorvelix.game.data.CommonShowMsg;
import com.lorvelix.game.data.GameHandler;
import com.lorvelix.game.data.GiftInfo;
import com.lorvelix.game.data.KickoutMsg;
import com.lorvelix.game.data.SeatInfo;
import com.lorvelix.game.data.ShareData;
import com.lorvelix.game.data.VisitorList;
import com.lorvelix.network.http.data.CostBaseResult;
import com.lorvelix.network.http.data.CustomRequest;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.FriendListResult;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.GameListResult;
import com.lorvelix.network.http.data.result.GameSeatPosition;
import com.lorvelix.network.http.data.result.GameServer;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.network.http.data.result.GetServerErrorResult;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.network.http.data.result.WerewolfDetail;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.dialog.InputDialog;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.util.WeChatUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.utils.StorageManager;
import com.lorvelix.utils.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.javascript.Cocos2dBridge;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

/**
 * The entry chain runs loadGameList, fetchRoomInfo, checkGameAndEnter, checkPasswordOrJoin,
 * checkGameUpdate and loadGame in that order. The engine's onStartLoadGame and onGameInit
 * callbacks then complete the entry. gameHandler, the voice helpers, the progress dialog and the
 * tint manager are inherited through the superclass chain and are not declared in this class.
 */
public class GameRoomActivity extends GameGCloudVoiceActivity {


    public static final String TAG = GameRoomActivity.class.getSimpleName();
    /**
     * A new lock is created and acquired on every onResume and released in onPause, so it is held
     * only while the room is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;

    private ImageView prepareButton;
    private ImageView startButton;

    private TextView gameName;
    private TextView roomName;
    private TextView endTime;
    private TextView gamerCount;
    private TextView observingText;

    private TextView tempRoomName;
    private TextView tempGameName;

    private View tempTitleView;
    private View titleView;

    private View moreButton;

    private View chatButton;

    private TextView followButton;

    private ViewGroup gamersContainer;

    private View giftButton;

    private ViewGroup bottomChatLayout;
    private GameInputDialog chatDialog;
    private ChatPanel chatPanel;

    private ViewGroup bottomLayout;

    private ImageView creatorAvatar;
    private RoomInfo roomInfo;

    private ImageView backgroundImage;
    private SeatInfo seatInfo;

    private RoomModel gameSession;

    /**
     * Cleared each time onGameInit opens a session and set once the engine calls onGamePrepare.
     */
    private boolean gamePrepared;

    private UserCardDialog userCardDialog = null;

    /**
     * isSeated and readyState are reset on every onPlayerUpdate and then taken from the current
     * user's entry in playerList when that user holds a seat. They decide which of the join,
     * observe, prepare and start controls are shown.
     */
    private boolean isSeated;
    private int readyState;

    private RoomMemberDialog visitorListDialog = null;

    private TextView quitButton;
    private TextView observeButton;
    private TextView joinButton;

    private View gameLayout;
    private View roomView;
    private View gamerListButton;

    private SendFlowerDialog giftDialog;

    /**
     * Computed only in updateRoomViews, and only for rooms whose type is not 0, by comparing the
     * current user's jid with room_jid. It decides whether btn_follow switches games or follows
     * the room, and whether pressing prepare swaps that button for start.
     */
    private boolean isRoomOwner;

    private GameSwitchDialog switchGameDialog;

    private CountDownTimer countDownTimer;

    private RoomCardDialog roomSettingsDialog;

    private GameServer gameServer;

    private GameListResult gameListResult;

    private GameListInfo gameInfo;
    private LoadingDialog loadingDialog;
    private Dialog reconnectDialog;
    private boolean gameSwitchHandled;
    /**
     * Holds whichever confirmation or list dialog was built last. Each new dialog overwrites it,
     * and the button handlers dismiss it and set it back to null.
     */
    private Dialog currentDialog;

    private ImageView loadingBackground;
    private Dialog passwordDialog;
    /**
     * Starts as the room_pwd launch extra and is replaced by whatever the password dialog returns.
     * It is sent with enterRoom in onGameInit and carried in the restar_game broadcast.
     */
    private String roomPassword;

    /**
     * Becomes true when the engine calls onStartLoadGame. Until then, loadGame parks its work in
     * pendingLoadTask, which onStartLoadGame runs once and clears. The game directory is therefore
     * loaded whichever of the two events comes first.
     */
    boolean gameLoaded;
    private Runnable pendingLoadTask;
    private RecyclerView seatRecyclerView;
    private GameSeatAdapter seatAdapter;

    /**
     * Only sizes the placeholder seats that bindViews creates. onPlayerUpdate rebuilds the list
     * from seatInfo.seatMax instead.
     */
    private int seatCount = 8; //座位总数

    /**
     * Passed to GameSeatAdapter in bindViews. Both there and in onPlayerUpdate it is cleared and
     * refilled in place, then notifyDataSetChanged is called. Index i holds seat number i + 1.
     */
    private List<GameSeatPosition> seatPositions = new ArrayList<>();
    /**
     * Supplies the member list and online count that showVisitorList shows at first. The fetched
     * VisitorList then replaces what the dialog displays.
     */
    private List<UserInfo> visitors = new ArrayList<>();

    /**
     * Filled by GameRoomLoader once groups load. callFriend looks group targets up here and drops
     * the invite while this is still null.
     */
    private List<Group> groupList;

    private GameManager gameResourceManager = new GameManager();
    /**
     * Created during construction on the main thread, so the runnables posted to it run on the UI
     * thread. These include the delayed close, the re-entries after replay, continue and join, and
     * the group-title countdown.
     */
    private Handler mainHandler = new Handler();

    private VoiceSettingDialog exitDialog = null;
    /**
     * Holds 0 until the first onPause and 1 afterwards, so onResume reports appActive(true) only
     * after a real pause and not on the first resume.
     */
    private int wasPaused = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        getTintManager().setStatusBarTintColor(Color.TRANSPARENT);
        setStatusBarWhiteMode();

        // Created and registered with the bridge before the content view is built. appInterface is
        // a field initializer, so it is already set here. onDestroy unregisters this same
        // instance.
        gameHandler = new GameHandler(this, appInterface);
        Cocos2dBridge.registHandler(gameHandler);
        roomPassword = getIntent().getStringExtra("room_pwd");
        // releaseMedia returns the first child of android.R.id.content, cast here to ResizeLayout.
        // It is emptied and refilled so that the GL surface sits beneath a full-size loading
        // image.
        ResizeLayout contentView = (ResizeLayout) releaseMedia();
        contentView.removeAllViews();
        loadingBackground = new ImageView(GameRoomActivity.this);
        // -1 is MATCH_PARENT for both width and height, so the white placeholder covers the whole
        // surface until onGameInit hides it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.TOP;
        loadingBackground.setLayoutParams(params);
        loadingBackground.setImageResource(R.color.white);
        loadingBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Views added later draw on top, so loadingBackground hides the GL surface until
        // onGameInit sets it to GONE. displayBackground later swaps its white fill for the game's
        // background image.
        contentView.addView(getGLSurfaceView());
        contentView.addView(loadingBackground);
        setContentView(contentView);
        // Starts an asynchronous account fetch that replaces the session's current UserInfo.
        // Nothing here waits for it.
        refreshUserData();
        if (getIntent() != null) {
            // launchFromResult supplies the server, the room and the game list. The room-id
            // launchers supply only extra_room_id and the game list. loadGameList and
            // fetchRoomInfo fetch whatever is missing.
            gameServer = (GameServer) getIntent().getSerializableExtra("extra_game_server");
            roomInfo = (RoomInfo) getIntent().getSerializableExtra("extra_room_info");
            gameListResult = (GameListResult) getIntent().getSerializableExtra("game_list");
            // Stored in the shared manager even when null. checkGameAndEnter and handleGameChanged
            // look games up through GameListManager.findGameById.
            GameListManager.getInstance().setGameListResult(gameListResult);
            loadGameList();
        }
        StorageManager.getInstance().init(this);
        // Every connectivity change asks an open session to reconnect. The receiver is
        // unregistered in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        sendBroadcast(new Intent("check_if_has_first_game"));
        chatDialog = new GameInputDialog(getContext());
        chatDialog.setInputListener(new GameInputController.InputListener() {
            @Override
            public void onSend(String msg) {
                // Builds a chatType 1 message that holds the typed text and a simple form of the
                // current user, then sends it through gameSession. gameSession exists only after
                // onGameInit.
                CommonShowMsg msgData = new CommonShowMsg();
                msgData.chatType = 1;
                msgData.chatBody = new CommonShowMsg.ChatBody();
                msgData.chatBody.text = msg;
                msgData.userInfo = SessionManager.getCurrentUserInfo().toSimple();
                gameSession.sendChatMsg(msgData);
            }

            @Override
            public void onTextChanged(String msg) {

            }

            @Override
            public void onHide(InputDialog inputDialog) {
                // Restores bottomLayout, which the chat button hid in clickListener, but only when
                // the room layout is in use.
                if (isVoiceAllowed()) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                chatDialog.dismiss();
            }

            @Override
            public void onShow(InputDialog inputDialog) {

            }
        });
        Logger.info(TAG, "onCreate----end");
    }

    // Inflates the room layout over the game view
    private void isVoiceInactive() {
        gameLayout = LayoutInflater.from(this).inflate(R.layout.layout_game_room, null);
        releaseMedia().addView(gameLayout);
        // bindViews has to come first, because updateRoomViews writes into the views it finds and
        // into the chatPanel and seatAdapter it creates.
        bindViews();
        updateRoomViews();
    }

    /**
     * Returns false in this class. onGameInit therefore joins the voice room instead of inflating
     * the room layout, and every branch guarded by this check, which touches that layout's views,
     * is skipped.
     */
    @Override
    protected boolean isVoiceAllowed() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. ON_AFTER_RELEASE
        // restarts the user-activity timer when the lock is released, so the screen does not go
        // dark at once.
        wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        wakeLock.acquire();
        // wasPaused becomes 1 only in onPause, so the engine is told the app is active again only
        // on a resume that follows a pause.
        if (wasPaused == 1) {
            gameHandler.appActive(true);
        }
        Logger.info(TAG, "onResume---end");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before the first resume. The next onResume acquires a
        // fresh lock, and the engine is told the app is inactive.
        if (wakeLock != null) {
            wakeLock.release();
        }
        wasPaused = 1;
        gameHandler.appActive(false);
    }

    /**
     * Returns the activity's root content child as a FrameLayout. onCreate rebuilds it,
     * isVoiceInactive adds the room layout to it, and updateChatHeight measures its visible window
     * frame.
     */
    private FrameLayout releaseMedia() {
        return (FrameLayout) ((FrameLayout) this.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The arguments are red, green, blue, alpha, depth and stencil sizes: an RGB565 surface
        // with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Never calls super.finish(). Leaving always goes through gameSession.exitRoom and
     * scheduleVoiceInit, which closes the screen. While the current user has isPlayer == 1,
     * the user must confirm first, and cancelling keeps the room open. Code that must skip both
     * steps calls GameRoomActivity.super.finish(), as the password dialog does.
     */
    @Override
    public void finish() {
        Logger.info(TAG, "finish");
        // onGameStart sets isPlayer to 1 when the current user is in playerList. Kicks and
        // onGameComplete clear it. The warning therefore appears only while the user is playing in
        // a started game.
        if (SessionManager.getCurrentUserInfo() != null && SessionManager.getCurrentUserInfo().isPlayer == 1) {
            currentDialog = DialogUtils.generateDialog(getContext(), "中途退出游戏将会损失大量金\n币和积分，确认要中途退出？", "确定", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameSession != null)
                        gameSession.exitRoom();
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    scheduleVoiceInit();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                }
            });
            currentDialog.show();
        } else {
            if (gameSession != null) {
                gameSession.exitRoom();
            }
            scheduleVoiceInit();
        }
    }

    /**
     * Broadcasts game_page_end, then closes the screen 300 ms later (it shares the app's process,
     * so the process is not killed). Work already queued on the main thread still runs in that
     * window.
     */
    private void scheduleVoiceInit() {
        // Other components learn through this broadcast that the game page is ending, before the
        // 300 ms close runs.
        sendBroadcast(new Intent("game_page_end"));
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GameRoomActivity.super.finish();
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameSession != null) {
            // Drops the room session, then removes the connectivity receiver registered in
            // onCreate and unregisters the handler from the bridge.
            gameSession.disconnect();
        }
        unregisterReceiver(connectivityReceiver);
        Cocos2dBridge.unRegistHandler(gameHandler);
    }

    /**
     * Hands the message to another component through the error_msg broadcast, then leaves through
     * finish(), which closes the screen.
     */
    private void showErrorAndExit(String str) {
        dismissLoadingDialog();
        Intent intent = new Intent("error_msg");
        intent.putExtra("msg", str);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Reached when the game's roomType is not 1 or when it needs a newer app version than
     * playMusicFile accepts. It hands off through the ver_error_msg broadcast and leaves through
     * finish().
     */
    private void checkPermissions() {
        dismissLoadingDialog();
        sendBroadcast(new Intent("ver_error_msg"));
        finish();
    }

    /**
     * The loading dialog shown here stays up until onGamePrepare or an error exit. While
     * gameSession is still null, its dismiss listener calls finish(). The game list is fetched
     * only when the intent carried none, and a failed or unsuccessful result leaves the screen.
     */
    private void loadGameList() {
        showLoadingDialog();
        if (gameListResult == null) {
            GameListManager.getInstance().loadGameList(new UICallBack<GameListResult>() {
                @Override
                public void onUICallBack(GameListResult gameListResult) {
                    handleGameList(gameListResult);
                }

                public void handleGameList(GameListResult gameListResult) {
                    if (gameListResult != null && gameListResult.isSuccess()) {
                        GameRoomActivity.this.gameListResult = gameListResult;
                        fetchRoomInfo();
                    } else {
                        showErrorAndExit("加载游戏失败");
                    }
                }
            });
        } else {
            fetchRoomInfo();
        }
    }

    private void fetchRoomInfo() {
        // The room is entered only when both a server and a room are known. If either is missing,
        // the room id extra is sent to getGameServerTwo to get both. Results are moved onto the UI
        // thread with runOnUiThread before fields or dialogs are touched.
        if (gameServer == null || roomInfo == null) {
            String roomId = getIntent().getStringExtra("extra_room_id");
            GameRoomApi api = new GameRoomApi();
            api.getGameServerTwo(roomId, new NetCallback<GameServerResult, GetServerErrorResult>() {
                public void onSuccess(final GameServerResult result) {
                    GameRoomActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.isSuccess()) {
                                GameRoomActivity.this.roomInfo = result.roomInfo;
                                // isFocus 1 becomes isFollow true, and any other value means the
                                // room is not followed.
                                GameRoomActivity.this.roomInfo.isFollow = result.isFocus == 1;
                                GameRoomActivity.this.gameServer = result.game_server;
                                checkGameAndEnter();
                            } else {
                                showErrorAndExit("加载游戏失败");
                            }
                        }
                    });

                }

                public void onFailed(final GetServerErrorResult getServerErrorResult) {
                    GameRoomActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the server's errorMessage when an error object arrived,
                            // otherwise a generic failure text.
                            showErrorAndExit(getServerErrorResult != null ? getServerErrorResult.errorMessage : "失败");
                        }
                    });
                }
            });
        } else {
            checkGameAndEnter();
        }
    }

    private void checkGameAndEnter() {
        // The checks run in order. An unknown game exits with an error. A roomType other than 1
        // goes to checkPermissions. A required app version newer than this build, where
        // playMusicFile returns 1, also goes to checkPermissions. Otherwise the background is
        // shown and the password check runs. Example: supportAppVer "2.5.0" returns 1 and leaves,
        // while "2.4.0" returns 0 and continues.
        GameListInfo gameInfoById = GameListManager.getInstance().findGameById(roomInfo.game_id);
        this.gameInfo = gameInfoById;
        if (gameInfo == null) {
            showErrorAndExit("加载游戏失败");
        } else if (gameInfo.roomType != 1) {
            checkPermissions();
        } else {
            if (playMusicFile(gameInfo.supportAppVer) > 0) {
                checkPermissions();
            } else {
                displayBackground();
                checkPasswordOrJoin();
            }
        }
    }

    /**
     * Splits appVersion on dots and compares it part by part, as integers, with the fixed string
     * "2.4.0". It returns 1 when appVersion is higher, -1 when it is lower and 0 when they are
     * equal. Example: "2.5" against 2.4.0 gives 1 because 5 > 4 at the second part, and "2.3.9"
     * gives -1 at that same part.
     */
    public int playMusicFile(String appVersion) {
        int result = 0;
        String[] versionSupport = appVersion.split("\\.");
        String[] appCurrentVersion = "2.4.0".split("\\.");
        Logger.info("appVerSupport", "???" + versionSupport.length + ":::" + appCurrentVersion.length);

        // Only the parts present in both versions are compared here, and the first part that
        // differs decides the result.
        for (int i = 0; i < versionSupport.length && i < appCurrentVersion.length; i++) {
            int vs = Integer.parseInt(versionSupport[i]);
            int vc = Integer.parseInt(appCurrentVersion[i]);
            if (vs > vc) {
                result = 1;
                break;
            } else if (vs < vc) {
                result = -1;
                break;
            }
        }
        if (result == 0) {
            if (versionSupport.length > appCurrentVersion.length) {
                int last = Integer.parseInt(versionSupport[versionSupport.length - 1]);
                if (last != 0) {
                    result = 1;
                }
            } else if (versionSupport.length < appCurrentVersion.length) {
                int last = Integer.parseInt(appCurrentVersion[appCurrentVersion.length - 1]);
                if (last != 0) {
                    result = -1;
                }
            }
        }
        return result;
    }

    private void checkGameUpdate() {
        // If this game id and version are already installed, the game loads at once. Otherwise an
        // update dialog appears: cancelling leaves through finish(), and accepting downloads
        // gameInfo.res and loads the game when the download succeeds.
        if (gameResourceManager.isInstalled(gameInfo.game_id, gameInfo.version)) {
            loadGame();
        } else {
            currentDialog = DialogUtils.generateDialog(getContext(), "当前游戏需要更新!", "更新", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    // Only changes the text of the loading dialog if it is still showing.
                    // showLoadingMessage does nothing once that dialog is gone.
                    showLoadingMessage("更新游戏中...");
                    gameResourceManager.downloadGame(gameInfo.res, gameInfo.game_id, gameInfo.version, new UICallBack<String>() {
                        @Override
                        protected void onTipError(String tip) {
                            showErrorAndExit(tip);
                        }

                        @Override
                        public void onUICallBack(String filoDir) {
                            handleDownload(filoDir);
                        }

                        public void handleDownload(String filoDir) {
                            // A null directory counts as a failed download and leaves the screen
                            // with an error.
                            if (filoDir != null) {
                                loadGame();
                            } else {
                                showErrorAndExit("下载游戏失败");
                            }
                        }
                    });
                }
            },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }
            );
            // Back presses and outside taps do not close this dialog, so only its two buttons
            // decide between updating and leaving.
            currentDialog.setCancelable(false);
            currentDialog.setCanceledOnTouchOutside(false);
            currentDialog.show();
        }
    }

    private void loadGame() {
        showLoadingMessage("加载游戏中...");
        // Both branches load the same directory that gameResourceManager derives from the current
        // game id and version. Only the timing differs.
        if (gameLoaded) {
            Logger.info("loadGame--dir", "---->" + gameInfo.game_id + "_" + gameInfo.version);
            gameHandler.loadGame(gameResourceManager.getGameDirPath(gameInfo.game_id, gameInfo.version));
        } else {
            Logger.info("loadGame--wate", "---->" + gameInfo.game_id + "_" + gameInfo.version);
            // Replaces any earlier pending task, so only the latest request runs when
            // onStartLoadGame arrives.
            pendingLoadTask = new Runnable() {
                @Override
                public void run() {
                    gameHandler.loadGame(gameResourceManager.getGameDirPath(gameInfo.game_id, gameInfo.version));
                }
            };
        }
    }

    private void showLoadingDialog() {
        // The dialog is created once and reused, and later calls only show it again. Its dismiss
        // listener calls finish() whenever no session exists yet, so closing it before onGameInit,
        // including through dismissLoadingDialog, also leaves the room.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (gameSession == null) {
                        finish();
                    }
                }
            });
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void showLoadingMessage(String text) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setLoadingText(text);
        }
    }

    /**
     * Does nothing when the loader was never created or is already hidden.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void checkPasswordOrJoin() {
        // The password dialog appears only when all three conditions hold: the room requires entry
        // permission (enter_priv 1), the current user is not room_jid, and roomInfo.pwd differs
        // from roomPassword. A null roomPassword never matches. Example: enter_priv 1, another
        // owner, and a launch password equal to pwd go straight to checkGameUpdate.
        if (roomInfo.enter_priv == 1 && !roomInfo.room_jid.equals(SessionManager.getCurrentUser().jid) && !roomInfo.pwd.equals(roomPassword)) {
            showPasswordInputDialog();
        } else {
            checkGameUpdate();
        }
    }

    /**
     * Rooms of type 0 get the temporary title bar. Other rooms get the full title with the
     * creator's avatar and the follow button. For the owner that button offers a game switch; for
     * anyone else it appears only while the room is not followed.
     */
    private void updateRoomViews() {
        followButton.setVisibility(View.GONE);
        if (roomInfo != null) {
            if (roomInfo.type == 0) {
                titleView.setVisibility(View.GONE);
                tempTitleView.setVisibility(View.VISIBLE);
                tempRoomName.setText(roomInfo.room_id + "临时房间");
                bindGameName(tempGameName);
            } else {
                tempTitleView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                roomName.setText(roomInfo.room_id + "包间");
                bindGameName(gameName);
                if (roomInfo.userInfo != null) {
                    AvatarLoader.displayAvatar(creatorAvatar, roomInfo.userInfo);
                }
                // isRoomOwner is computed only on this branch, so it stays false in type 0 rooms.
                isRoomOwner = SessionManager.getCurrentUserInfo().jid.equals(roomInfo.room_jid);
                if (isRoomOwner) {
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setText("换游戏");
                } else {
                    if (!roomInfo.isFollow) {
                        followButton.setVisibility(View.VISIBLE);
                    }
                    followButton.setText("关注");
                }
                chatPanel.setOwnerJid(roomInfo.room_jid);
                seatAdapter.setOwnerJid(roomInfo.room_jid);
            }
        }
    }

    /**
     * The first listener closes the screen through super.finish(), skipping the exitRoom and the
     * delayed close in finish(). The entered password is not compared here; it is stored and later
     * sent with enterRoom.
     */
    private void showPasswordInputDialog() {
        passwordDialog = DialogUtils.generatePwdInputDialog(this, roomInfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameRoomActivity.super.finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new UICallBack<String>() {
            @Override
            public void onUICallBack(String password) {
                handlePassword(password);
            }

            public void handlePassword(String password) {
                // The returned password replaces roomPassword before checkGameUpdate, so enterRoom
                // in onGameInit and any later restar_game broadcast carry it.
                GameRoomActivity.this.roomPassword = password;
                checkGameUpdate();
            }
        });
        passwordDialog.show();
    }

    /**
     * Replaces the white placeholder in loadingBackground with the game's background image once
     * the game and version checks have passed.
     */
    private void displayBackground() {
        if (gameInfo != null) {
            ImageLoader.getInstance().displayImage(gameInfo.background, loadingBackground);
        }
    }

    /**
     * Besides writing the game name into the chosen title, it loads the game background into the
     * room layout's backgroundImage.
     */
    private void bindGameName(TextView textView) {
        textView.setText(roomInfo.game_name);
        if (gameInfo != null) {
            ImageLoader.getInstance().displayImage(gameInfo.background, backgroundImage);
        }
    }

    /**
     * findViewById searches the activity window, so gameLayout must already be attached. Besides
     * attaching clickListener, this creates chatPanel and seatAdapter, which updateRoomViews and
     * onPlayerUpdate use afterwards.
     */
    private void bindViews() {
        tempGameName = (TextView) findViewById(R.id.tv_temp_game_name);
        tempRoomName = (TextView) findViewById(R.id.tv_temp_room_name);
        roomName = (TextView) findViewById(R.id.tv_room_name);
        gameName = (TextView) findViewById(R.id.tv_game_name);
        endTime = (TextView) findViewById(R.id.tv_end_time);
        backgroundImage = (ImageView) findViewById(R.id.iv_bg);
        roomView = findViewById(R.id.view_room);
        gamerCount = (TextView) findViewById(R.id.tv_gamer_count);
        tempTitleView = findViewById(R.id.view_title_temp);
        gamerListButton = findViewById(R.id.btn_gamerlist);
        titleView = findViewById(R.id.view_title);
        moreButton = findViewById(R.id.btn_more);
        giftButton = findViewById(R.id.btn_gift);
        chatButton = findViewById(R.id.btn_chat);
        followButton = (TextView) findViewById(R.id.btn_follow);
        gamersContainer = (ViewGroup) findViewById(R.id.view_gamers);
        creatorAvatar = (ImageView) findViewById(R.id.iv_creator_avatar);
        bottomChatLayout = (ViewGroup) findViewById(R.id.bottom_chat_layout);
        bottomLayout = (ViewGroup) findViewById(R.id.bottom_layout);
        prepareButton = (ImageView) findViewById(R.id.iv_prepare);
        prepareButton.setOnClickListener(clickListener);
        startButton = (ImageView) findViewById(R.id.iv_start);
        startButton.setOnClickListener(clickListener);
        quitButton = (TextView) findViewById(R.id.tv_quit);
        observeButton = (TextView) findViewById(R.id.tv_observe);
        joinButton = (TextView) findViewById(R.id.tv_join);
        observingText = (TextView) findViewById(R.id.tv_observing);
        ((ViewGroup.MarginLayoutParams) roomView.getLayoutParams()).setMargins(0, getTintManager().getStatusBarHeight(), 0, 0);
        quitButton.setOnClickListener(clickListener);
        observeButton.setOnClickListener(clickListener);
        joinButton.setOnClickListener(clickListener);
        creatorAvatar.setOnClickListener(clickListener);
        gamersContainer.setOnClickListener(clickListener);
        findViewById(R.id.btn_room).setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        tempTitleView.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        giftButton.setOnClickListener(clickListener);
        chatPanel = new ChatPanel();
        chatPanel.init(this, bottomChatLayout);
        chatPanel.show();

        seatRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        seatAdapter = new GameSeatAdapter(this, seatPositions, new SeatClickListener<GameSeatPosition>() {
            @Override
            public void onSeatClick(GameSeatPosition data, int position) {
                // An empty seat at adapter position p whose state is not -1 sends sitDown(p + 1),
                // because seat numbers start at 1. A taken seat opens its occupant's card, and an
                // empty closed seat does nothing.
                if (data.userInfo == null && data.state != -1) {
                    gameSession.sitDown(position + 1);
                } else if (data.userInfo != null) {
                    showUserCard(data.userInfo);
                }
            }
        });
        seatRecyclerView.setAdapter(seatAdapter);
        // Four columns, so the eight default placeholder seats form two rows.
        seatRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        seatPositions.clear();
        for (int i = 0; i < seatCount; i++) {
            seatPositions.add(new GameSeatPosition());
        }
        seatAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog is built once and reused. Later calls refresh it before showing it again, so
     * changes from onActivityResult or from a follow toggle appear.
     */
    private void showRoomSettings() {
        if (roomSettingsDialog == null) {
            roomSettingsDialog = new RoomCardDialog(this, roomInfo);
            roomSettingsDialog.setListener(new RoomCardDialog.RoomCardListener() {
                @Override
                public void onFollowClick() {
                    toggleFollow();
                }

                @Override
                public void onCreatorClick() {
                    showUserCard(roomInfo.userInfo);
                }
            });
        } else {
            roomSettingsDialog.refresh();
        }
        roomSettingsDialog.show();
    }

    /**
     * Following happens at once, while unfollowing asks for confirmation first.
     */
    private void toggleFollow() {
        if (roomInfo.isFollow) {
            showUnfollowDialog();
        } else {
            followRoom();
        }
    }

    /**
     * Back leaves only while no session exists. Once onGameInit has created gameSession, back is
     * ignored, and leaving goes through the quit button, the engine's onExitGame or a kick.
     */
    @Override
    public void onBackPressed() {
        if (gameSession == null) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a new declaration under "result". Code 2 returns "pwd" and
        // "permission", which defaults to 0. Both update roomInfo in place and refresh the
        // settings dialog if it is showing. Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String dec = data.getStringExtra("result");
                    roomInfo.declaration = dec;
                    if (roomSettingsDialog != null && roomSettingsDialog.isShowing()) {
                        roomSettingsDialog.refresh();
                    }
                    break;
                case 2:
                    String pwd = data.getStringExtra("pwd");
                    int enter_priv = data.getIntExtra("permission", 0);
                    roomInfo.pwd = pwd;
                    roomInfo.enter_priv = enter_priv;
                    if (roomSettingsDialog != null && roomSettingsDialog.isShowing()) {
                        roomSettingsDialog.refresh();
                    }
                    break;
            }
        }
    }

    private void showUnfollowDialog() {
        ArrayList<String> option = new ArrayList<>(2);
        option.add("确认不再关注该房间");
        option.add("取消");
        // Item 0 confirms and item 1 cancels, and either tap first closes the list. On success
        // isFollow becomes false and the settings dialog refreshes. The follow button reappears
        // only when the room layout is in use.
        currentDialog = DialogUtils.generateListDialog(getContext(), option, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                if (position == 0) {
                    showProgressDialog("");
                    GameRoomApi api = new GameRoomApi();
                    api.unfollowRoom(roomInfo.room_id, new UICallBack<BaseResult>() {
                        @Override
                        public void onUICallBack(BaseResult baseResult) {
                            handleResult(baseResult);
                        }

                        public void handleResult(BaseResult baseResult) {
                            dismissProgressDialog();
                            if (baseResult != null && baseResult.isSuccess()) {
                                ToastUtils.showSuccess(Cocos2dxActivity.getContext(), "已取消", Toast.LENGTH_SHORT);
                                roomInfo.isFollow = false;
                                if (isVoiceAllowed()) {
                                    followButton.setVisibility(View.VISIBLE);
                                }
                                if (roomSettingsDialog != null && roomSettingsDialog.isShowing()) {
                                    roomSettingsDialog.refresh();
                                }
                            } else {
                                ToastUtils.show(Cocos2dxActivity.getContext(), "取消关注失败", Toast.LENGTH_SHORT);
                            }

                        }
                    });
                }
            }
        });
        currentDialog.show();
    }

    private void followRoom() {
        showProgressDialog("");
        GameRoomApi api = new GameRoomApi();
        // Mirrors the unfollow path: on success isFollow becomes true, the follow button hides
        // when the room layout is in use, and a visible settings dialog refreshes.
        api.followRoom(roomInfo.room_id, new UICallBack<BaseResult>() {
            public void onUICallBack(BaseResult baseResult) {
                handleResult(baseResult);
            }

            public void handleResult(BaseResult baseResult) {
                dismissProgressDialog();
                if (baseResult != null && baseResult.isSuccess()) {
                    ToastUtils.showSuccess(Cocos2dxActivity.getContext(), "已关注", Toast.LENGTH_SHORT);
                    roomInfo.isFollow = true;
                    if (isVoiceAllowed()) {
                        followButton.setVisibility(View.GONE);
                    }
                    if (roomSettingsDialog != null && roomSettingsDialog.isShowing()) {
                        roomSettingsDialog.refresh();
                    }
                } else {
                    ToastUtils.show(Cocos2dxActivity.getContext(), "关注失败", Toast.LENGTH_SHORT);
                }
            }
        });

    }

    private void showSwitchGameDialog() {
        // Refused while seatInfo.gameState is 1, and seatInfo must already exist from an
        // onPlayerUpdate. The picker is created once and marks the current game each time it
        // opens. A later onPlayerUpdate whose gameId differs from gameInfo.game_id hands the
        // switch to handleGameChanged.
        if (seatInfo.gameState == 1) {
            ToastUtils.show(getContext(), "游戏已经开始，不能切换房间", Toast.LENGTH_SHORT);
        } else {
            if (switchGameDialog == null) {
                switchGameDialog = new GameSwitchDialog(getContext());
                switchGameDialog.setOnGameSelectedListener(new GameSwitchDialog.OnGameSelectedListener() {
                    @Override
                    public void onGameSelected(String gameId) {
                        showProgressDialog("");
                        gameSession.switchGame(gameId);
                    }
                });
            }
            switchGameDialog.setCurrentGameId(gameInfo.game_id);
            switchGameDialog.show();
        }
    }

    private void showGiftDialog() {
        // Every call builds a new dialog and stores it in giftDialog, and its dismiss listener
        // clears that field again. Callers such as onSongHua and openSendFlower set the target
        // right after this returns, relying on giftDialog being set.
        giftDialog = new SendFlowerDialog(this, new SendFlowerDialog.OnGiftSendListener() {
            @Override
            public void onSendStart() {
            }

            @Override
            public void onDismissRequested() {
                showVisitorList();
            }

            @Override
            public void onSendSuccess(UserInfo target, GiftKind gift, int count, int selectedIndex) {
                // A successful send goes to the engine as a GiftInfo holding the gift's id, name
                // and the chosen count, together with the target user.
                GiftInfo giftData = new GiftInfo();
                giftData.gift_id = gift.gift_id;
                giftData.gift_count = count;
                giftData.gift_name = gift.name;
                gameHandler.sendGiftAction(giftData, target);
            }
        });
        giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                giftDialog = null;
            }
        });
        giftDialog.show();
        // The default target is the first person in allList, players first and then visitors,
        // whose jid is not the current user's. Nothing is preselected when allList is missing or
        // holds only the current user.
        if (seatInfo != null && seatInfo.allList != null) {
            for (int i = 0; i < seatInfo.allList.size(); i++) {
                if (!seatInfo.allList.get(i).jid.equals(SessionManager.getCurrentUser().jid)) {
                    giftDialog.setTargetUser(seatInfo.allList.get(i));
                    break;
                }
            }
        }
    }

    private void showVisitorList() {
        // The list has two roles. While a gift dialog is open, tapping a member sets the gift
        // target and closes the list. Otherwise the tap opens that member's card. A previous list
        // is dismissed first.
        if (visitorListDialog != null) {
            visitorListDialog.dismiss();
        }
        visitorListDialog = new RoomMemberDialog(this, 4097, visitors, new RoomMemberDialog.OnMemberClickListener() {
            @Override
            public void onMemberClick(UserInfo user, int section) {
                if (user != null) {
                    if (giftDialog != null) {
                        visitorListDialog.dismiss();
                        giftDialog.setTargetUser(user);
                    } else {
                        showUserCard(user);
                    }
                }
            }
        });
        visitorListDialog.setRoomTitle((visitors == null ? 0 : visitors.size()) + "人在线");
        if (giftDialog != null) {
            visitorListDialog.setRoomTitle("选择送花对象");
        }
        visitorListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                visitorListDialog = null;
            }
        });
        gameSession.getVisitorList(new UICallBack<VisitorList>() {
            @Override
            public void onUICallBack(final VisitorList visitorList) {
                handleVisitors(visitorList);
            }

            public void handleVisitors(final VisitorList visitorList) {
                if (visitorList != null) {
                    // Normalises the fetched list: a null visitor list becomes empty, and the
                    // seated players, each marked isPlayer 1, are inserted at the front. Example:
                    // 3 players and 5 visitors give a title of 8 online.
                    if (visitorList.vistorList == null) {
                        visitorList.vistorList = new ArrayList<>(0);
                    }
                    if (seatInfo != null) {
                        for (UserInfo user : seatInfo.playerList) {
                            user.isPlayer = 1;
                        }
                        visitorList.vistorList.addAll(0, seatInfo.playerList);
                    }
                    // The update is posted with runOnUiThread and skipped when the dialog was
                    // dismissed in the meantime, because its dismiss listener sets
                    // visitorListDialog to null.
                    GameRoomActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visitorListDialog != null) {
                                visitorListDialog.setRoomTitle(visitorList.vistorList.size() + "人在线");
                                visitorListDialog.updateMembers(visitorList.vistorList);
                            }
                        }
                    });
                }
            }
        });
        visitorListDialog.show();
    }

    private UserCardDialog createUserCard(UserInfo user) {
        // Builds the card and stores it in userCardDialog without showing it. onUserAction uses
        // the returned card only to run kickUser or chatOrAddFriend. Kicking is forbidden when the
        // user is seatInfo.roomJid, so seatInfo must be set whenever user is not null.
        this.userCardDialog = new UserCardDialog(this, user, roomInfo, this.gameSession, new UserCardDialog.UserCardListener() {
            @Override
            public void onSongHua(UserInfo targetUser) {
                // showGiftDialog assigns giftDialog before this line reads it.
                showGiftDialog();
                giftDialog.setTargetUser(targetUser);
            }

            @Override
            public void onAt(final UserInfo user) {
                // Closes the member list and the card, then opens the chat input on the UI thread
                // with the chosen user mentioned.
                if (visitorListDialog != null) {
                    visitorListDialog.cancel();
                }
                if (userCardDialog != null) {
                    userCardDialog.cancel();
                }
                GameRoomActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatDialog.show();
                        chatDialog.mentionUser(user);
                    }
                });
            }
        });
        this.userCardDialog.setKickForbidden(user == null ? false : user.jid.equals(seatInfo.roomJid));
        return userCardDialog;
    }

    private void showUserCard(UserInfo user) {
        // Replaces any open card with a new one. setIndex requires gameInfo.game_id to parse as an
        // integer.
        if (user != null) {
            if (userCardDialog != null) {
                userCardDialog.cancel();
            }
            userCardDialog = createUserCard(user);
            userCardDialog.setIndex(Integer.parseInt(gameInfo.game_id));
            userCardDialog.show();
        }
    }

    private void openProfile(String userJid) {
        // Opening a profile is handed to another component through the profile broadcast, which
        // carries the user's jid.
        Intent intent = new Intent("profile");
        intent.putExtra("user_jid", userJid);
        sendBroadcast(intent);
    }

    private void startGame() {
        // Two checks come before the start request: at least player_min players, and every
        // non-null player except room_jid must have an isReady other than 0. Example: player_min 4
        // with 3 players shows the minimum-count toast; 4 players where only the owner is unready
        // starts the game.
        int playerNum = seatInfo.playerList.size();
        if (playerNum >= gameInfo.player_min) {
            UserInfo userInfo;
            boolean startable = true;
            for (int i = 0; i < playerNum; i++) {
                userInfo = seatInfo.playerList.get(i);
                if (userInfo != null) {
                    if (userInfo.isReady == 0 && !userInfo.jid.equals(roomInfo.room_jid)) {
                        startable = false;
                        break;
                    }
                }
            }
            if (!startable) {
                ToastUtils.show(getContext(), "还有玩家没有准备", Toast.LENGTH_SHORT);
                return;
            }
            gameSession.startGame();
        } else {
            ToastUtils.show(getContext(), "不满足当前游戏的最小人数", Toast.LENGTH_SHORT);
        }
    }

    private void showDisconnectDialog() {
        // Only one reconnect dialog exists at a time, and its single button leaves through
        // finish(). Because the field is set to null on dismissal, the next drop builds a fresh
        // dialog.
        if (reconnectDialog == null || !reconnectDialog.isShowing()) {
            reconnectDialog = DialogUtils.generateDialog(getContext(), "当前已断线，正在重连...", "离开游戏", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            reconnectDialog.setCancelable(false);
            reconnectDialog.show();
        }
    }

    private void dismissDisconnectDialog() {
        if (reconnectDialog != null) {
            reconnectDialog.dismiss();
            reconnectDialog = null;
        }
    }

    /**
     * Runs at most once per screen, because gameSwitchHandled is never cleared. If the new game
     * is missing from the local list, the user can only leave. Otherwise a restar_game broadcast
     * carries the room id and password, and this screen is closed.
     */
    private void handleGameChanged(String targetGameId) {
        // The latch is set before the lookup, so even the branch that can only leave counts as the
        // handled switch.
        if (!gameSwitchHandled) {
            gameSwitchHandled = true;
            GameListInfo targetGameInfo = GameListManager.getInstance().findGameById(targetGameId);
            if (targetGameInfo == null) {
                currentDialog = DialogUtils.generateDialog(getContext(), "当前房间更换了游戏，你当前的版本不支持", "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentDialog != null) {
                            currentDialog.dismiss();
                        }
                        finish();
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.show();
                return;
            }
            Intent intent = new Intent("restar_game");
            intent.putExtra("room_id", roomInfo.room_id);
            intent.putExtra("room_pwd", roomPassword);
            sendBroadcast(intent);
            scheduleVoiceInit();
        }
    }

    private void refreshSeats() {
        // Keeps up to 4 avatar views, taken from allList, in front of gamersContainer's last
        // child; childCount - 1 leaves that child out. If the count already equals allList's size,
        // nothing changes. Otherwise the count is capped at 4, extra views are removed from the
        // front and new ones are inserted at index 0. Example: 2 shown and 6 people give 4, so two
        // views are inserted.
        int seatSize;
        int l = DisplayUtils.dip2px(getContext(), 34);
        int numSeats = gamersContainer.getChildCount() - 1;
        int margin = DisplayUtils.dip2px(getContext(), 1.5f);

        if (numSeats == seatInfo.allList.size()) {
            seatSize = numSeats;
        } else {
            seatSize = seatInfo.allList.size() > 4 ? 4 : seatInfo.allList.size();
            if (numSeats > seatSize) {
                gamersContainer.removeViews(0, numSeats - seatSize);
            } else {
                LayoutInflater inflater = LayoutInflater.from(this);
                for (int i = numSeats; i < seatSize; i++) {
                    View seat = inflater.inflate(R.layout.item_bottom_gamer, gamersContainer, false);
                    gamersContainer.addView(seat, 0);
                }
            }
        }
        for (int i = 0; i < seatSize; i++) {
            View seatContainer = gamersContainer.getChildAt(i);

            AvatarLoader.displayAvatar((ImageView) seatContainer.findViewById(R.id.iv_avatar), seatInfo.allList.get(i));
            ((ImageView) seatContainer.findViewById(R.id.iv_crown)).setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) seatContainer.getLayoutParams();
            // The first avatar has no left margin and each one after it gets 1.5dp. The visible
            // count comes from totalCount, not from the number of avatars.
            if (i != 0) {
                params.setMargins(margin, 0, 0, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
        }
        gamerCount.setText(String.valueOf(seatInfo.totalCount));
    }

    private void startCountdown(int timeInSeconds) {
        // Cancels any running timer, so only one updates endTime at a time. A value of 10 gives a
        // 10000 ms timer with 1000 ms ticks. Each tick shows millisUntilFinished / 1000 truncated,
        // so 9400 shows 9, and the label hides in onFinish.
        endTime.setVisibility(View.VISIBLE);
        endTime.setText(timeInSeconds + "");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(timeInSeconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                endTime.setText((millisUntilFinished / 1000) + "");
            }

            public void onFinish() {
                endTime.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }

    /**
     * 根据jid查询玩家或观众的用户信息
     */
    private UserInfo findUserByJid(String jid) {
        // Players are searched before visitors, so a jid in both lists resolves to the player
        // entry. The result is null when seatInfo is missing or nothing matches.
        UserInfo user = null;
        if (seatInfo != null) {
            if (seatInfo.playerList != null) {
                for (int i = 0; i < seatInfo.playerList.size(); i++) {
                    UserInfo u = seatInfo.playerList.get(i);
                    if (u != null && u.jid.equals(jid)) {
                        user = seatInfo.playerList.get(i);
                        break;
                    }
                }
            }
            if (user == null && seatInfo.visitorList != null) {
                for (int i = 0; i < seatInfo.visitorList.size(); i++) {
                    UserInfo u = seatInfo.visitorList.get(i);
                    if (u != null && u.jid.equals(jid)) {
                        user = seatInfo.visitorList.get(i);
                        break;
                    }
                }
            }
        }
        return user;
    }

    private void refreshUserData() {
        // On success it replaces the session's current UserInfo with a fresh one carrying
        // game_data. Failures keep the old value. playAgain, continuePlay and joinRoom call it
        // again.
        UserRequest request = new UserRequest();
        request.getAccountInfo(SessionManager.getCurrentUser().jid, new UICallBack<AccountInfoResult>() {
            public void onUICallBack(AccountInfoResult accountInfoResult) {
                handleAccountInfo(accountInfoResult);
            }

            public void handleAccountInfo(AccountInfoResult baseResult) {
                if (baseResult != null && baseResult.isSuccess()) {
                    UserInfo user = baseResult.userInfo;
                    user.game_data = baseResult.gameData;
                    SessionManager.setCurrentUserInfo(user);
                }
            }
        });
    }

    /**
     * Gathers mail boxes, friends and groups, each group with its title resolved, and hands all
     * three to the engine through setCallList once nothing is pending. Within one loader, the two
     * loading flags block a second run while requests are in flight, and pendingGroupCount counts
     * the title lookups still outstanding.
     */
    private class GameRoomLoader implements Runnable {
        public volatile boolean friendsLoading;
        public volatile boolean groupsLoading;
        private int pendingGroupCount;
        private List<Friend> friendList;
        private List<MailBox> mailBoxList;
        private List<Group> groupListResult;

        public void run() {
            if (!this.groupsLoading && !this.friendsLoading) {
                // The mail boxes are read synchronously before either request starts.
                this.mailBoxList = MailBoxDAO.queryMailBoxList();
                this.friendsLoading = true;
                this.groupsLoading = true;
                new UserRequest().getFriendList(SessionManager.getCurrentUser().jid, false, 0, 50, new UICallBack<FriendListResult>() {
                    public void onUICallBack(FriendListResult response) {
                        handleFriends(response);
                    }

                    public void handleFriends(FriendListResult response) {
                        GameRoomLoader.this.friendsLoading = false;
                        if (response != null && response.isSuccess()) {
                            // The related users are cached so that callFriend with type 1 can
                            // later find them in UserInfoCache2.
                            if (response.friends.size() > 0) {
                                UserInfoCache2.getInstance().cacheUserInfos(response.relationUsersResult().infos);
                            }
                            GameRoomLoader.this.friendList = response.friends;
                        }
                        GameRoomLoader.this.notifyIfReady();
                    }
                });
                GroupCache.getGroupList(new UICallBack<List<Group>>() {
                    public void onUICallBack(List<Group> groupListResult) {
                        handleGroups(groupListResult);
                    }

                    public void handleGroups(List<Group> groupListResult) {
                        GameRoomLoader.this.groupsLoading = false;
                        if (groupListResult != null) {
                            GameRoomLoader.this.groupListResult = groupListResult;
                            // Shared with the activity so callFriend can match group targets.
                            GameRoomActivity.this.groupList = GameRoomLoader.this.groupListResult;
                            if (GameRoomLoader.this.groupListResult != null && GameRoomLoader.this.groupListResult.size() > 0) {
                                // The counter is set before any lookup starts, and every decrement
                                // is posted to mainHandler. A lookup that answers at once
                                // therefore cannot count down ahead of the full total.
                                GameRoomLoader.this.pendingGroupCount = GameRoomLoader.this.groupListResult.size();
                                for (int i = 0; i < GameRoomLoader.this.groupListResult.size(); i++) {
                                    GroupCache.getGroupTitle(GameRoomLoader.this.groupListResult.get(i).groupId, new GroupNameFetcher(GameRoomLoader.this.groupListResult.get(i)));
                                }
                            }
                        }
                        // With no groups the counter stays 0, so this call can deliver at once.
                        // With groups, the last decrement delivers instead.
                        GameRoomLoader.this.notifyIfReady();
                    }
                });
            }
        }

        private void notifyIfReady() {
            // Delivers only after both requests have returned and every group title has resolved.
            // Both the request callbacks and the final decrement reach this check.
            if (!this.groupsLoading && !this.friendsLoading && this.pendingGroupCount == 0) {
                gameHandler.setCallList(mailBoxList, friendList, groupListResult);
            }
        }

        /**
         * Writes the fetched title into the group's defaultName. On failure it keeps the existing
         * defaultName, and in both cases it counts down.
         */
        private class GroupNameFetcher implements GroupCache.ResultCallback<String> {
            Group group;

            @Override
            public void onGet(String s) {
                applyGroupName(s);
            }

            public GroupNameFetcher(Group group) {
                this.group = group;
            }

            public void applyGroupName(String groupName) {
                group.defaultName = groupName;
                GameRoomActivity.this.mainHandler.post(new Runnable() {
                    public void run() {
                        // Decrements run only on the main thread through mainHandler.
                        GameRoomLoader.this.pendingGroupCount--;
                        if (GameRoomLoader.this.pendingGroupCount == 0) {
                            GameRoomLoader.this.notifyIfReady();
                        }
                    }
                });
            }

            @Override
            public void onFail(String code) {
                applyGroupName(group.defaultName);
            }
        }
    }

    /**
     * 点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_join:
                    //找到第一个空位置加入
                    int place = -1;
                    // Index i maps to seat number i + 1, and the first slot with no user is taken.
                    for (int i = 0; i < seatPositions.size(); i++) {
                        if (seatPositions.get(i).userInfo == null) {
                            place = i;
                            break;
                        }
                    }
                    if (place >= 0) {
                        gameSession.sitDown(place + 1);
                    } else {
                        showToast("位置已满");
                    }
                    break;
                case R.id.tv_observe:
                    gameSession.standUp();
                    break;
                case R.id.tv_quit:
                    finish();
                    break;
                case R.id.iv_start:
                    startGame();
                    break;
                case R.id.iv_prepare:
                    // Prepare is disabled as soon as it is pressed, and the owner's button is
                    // swapped for start. onPlayerUpdate later sets both again from the server's
                    // ready state.
                    gameSession.prepare();
                    prepareButton.setEnabled(false);
                    if (isRoomOwner) {
                        prepareButton.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btn_chat:
                    // The bottom bar hides while the chat input is open, and the input's onHide
                    // restores it.
                    bottomLayout.setVisibility(View.GONE);
                    chatDialog.show();
                    break;
                case R.id.btn_gift:
                    showGiftDialog();
                    break;
                case R.id.view_gamers:
                    showVisitorList();
                    break;
                case R.id.btn_follow:
                    // The same button switches games for the owner and toggles following for
                    // everyone else.
                    if (isRoomOwner) {
                        showSwitchGameDialog();
                    } else {
                        toggleFollow();
                    }
                    break;
                case R.id.btn_room:
                case R.id.btn_more:
                case R.id.view_title_temp:
                    showRoomSettings();
                    break;
                case R.id.iv_creator_avatar:
                    showUserCard(roomInfo.userInfo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives room events from the RoomModel created in onGameInit. Handlers that touch views
     * check isVoiceAllowed first, because those views exist only once isVoiceInactive has inflated
     * the room layout.
     */
    private RoomModel.GameRoomCallback gameRoomCallback = new RoomModel.GameRoomCallback() {

        private Dialog kickDialog;

        @Override
        public void onReceiveMsg(CommonShowMsg msg) {
            Logger.debug(TAG, "onReceiveMsg");
            if (isVoiceAllowed()) {
                chatPanel.addMessage(msg);
            }
        }

        @Override
        public void onPlayerUpdate(SeatInfo seatInfo) {
            // The seated state is cleared first and then rebuilt from the new snapshot.
            isSeated = false;
            readyState = 0;
            GameRoomActivity.this.seatInfo = seatInfo;
            Logger.debug(TAG, "onPlayerUpdate" + gameInfo.game_id + "::::" + GameRoomActivity.this.seatInfo.gameId + "::::" + roomInfo.game_id);
            // A snapshot that names a game other than the loaded one means the room switched
            // games. It goes to handleGameChanged, and nothing else is updated.
            if (GameRoomActivity.this.seatInfo.gameId != null && !GameRoomActivity.this.seatInfo.gameId.equals(gameInfo.game_id)) {
                handleGameChanged(GameRoomActivity.this.seatInfo.gameId);
            } else {
                if (!TextUtils.isEmpty(GameRoomActivity.this.seatInfo.roomJid)) {
                    roomInfo.room_jid = GameRoomActivity.this.seatInfo.roomJid;
                }
                // Counts players only, and gives 0 when playerList is null.
                roomInfo.online_players = seatInfo.playerList == null ? 0 : seatInfo.playerList.size();
                // allList is rebuilt on each update as players followed by visitors, and stays
                // empty when totalCount is 0. refreshSeats and showGiftDialog read it.
                GameRoomActivity.this.seatInfo.allList = new ArrayList<>();
                if (GameRoomActivity.this.seatInfo.totalCount > 0) {
                    GameRoomActivity.this.seatInfo.allList.addAll(seatInfo.playerList);
                    if (seatInfo.visitorList != null) {
                        GameRoomActivity.this.seatInfo.allList.addAll(seatInfo.visitorList);
                    }
                }
                if (isVoiceAllowed()) {
                    seatPositions.clear();
                    // Builds seatMax slots and marks every slot at index seatOpen or beyond as
                    // closed (state -1). Example: seatMax 8 and seatOpen 6 close indices 6 and 7.
                    for (int i = 0; i < GameRoomActivity.this.seatInfo.seatMax; i++) {
                        GameSeatPosition seatNode = new GameSeatPosition();
                        if (i > GameRoomActivity.this.seatInfo.seatOpen - 1) {
                            seatNode.state = -1;
                        }
                        seatPositions.add(seatNode);
                    }
                    if (seatInfo.playerList != null) {
                        for (UserInfo userInfo : seatInfo.playerList) {
                            // A seatNum of 0 means the player holds no seat. Otherwise slot
                            // seatNum - 1 gets the user, with state 2 when ready and 1 when not.
                            // Example: seatNum 3 with isReady 1 fills index 2 with state 2.
                            if (userInfo.seatNum != 0) {
                                if (userInfo.jid.equals(SessionManager.getCurrentUser().jid)) {
                                    isSeated = true;
                                    readyState = userInfo.isReady;
                                }
                                GameSeatPosition seat = seatPositions.get(userInfo.seatNum - 1);
                                seat.userInfo = userInfo;
                                seat.state = userInfo.isReady == 1 ? 2 : 1;
                            }
                        }
                    }
                    refreshSeats();
                    // A seated owner sees start, and a seated non-owner sees prepare, enabled
                    // until ready. Spectators see join, and prepare stays disabled.
                    if (isSeated) {
                        observingText.setVisibility(View.GONE);
                        observeButton.setVisibility(View.VISIBLE);
                        joinButton.setVisibility(View.GONE);
                        if (isRoomOwner) {
                            prepareButton.setVisibility(View.INVISIBLE);
                            startButton.setVisibility(View.VISIBLE);
                        } else {
                            prepareButton.setVisibility(View.VISIBLE);
                            startButton.setVisibility(View.GONE);
                            if (readyState == 1) {
                                prepareButton.setEnabled(false);
                            } else {
                                prepareButton.setEnabled(true);
                            }
                        }
                    } else {
                        observingText.setVisibility(View.VISIBLE);
                        observeButton.setVisibility(View.GONE);
                        joinButton.setVisibility(View.VISIBLE);
                        Logger.debug(TAG, "观看中。。。。");
                        prepareButton.setVisibility(View.VISIBLE);
                        prepareButton.setEnabled(false);
                        startButton.setVisibility(View.GONE);
                    }
                    seatAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(int type, String msg) {
            // Type 1, a failed room entry, leaves the screen. Types 2 and 3 show fixed kick and
            // switch failures, type 4 shows the server's msg, and other types are ignored.
            switch (type) {
                case 1:
                    ToastUtils.show(Cocos2dxActivity.getContext(), "进入房间失败", Toast.LENGTH_SHORT);
                    GameRoomActivity.this.finish();
                    break;
                case 2:
                    ToastUtils.show(Cocos2dxActivity.getContext(), "踢人失败", Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtils.show(Cocos2dxActivity.getContext(), "切换游戏失败", Toast.LENGTH_SHORT);
                    break;
                case 4:
                    ToastUtils.show(Cocos2dxActivity.getContext(), msg, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onKickOut(KickoutMsg kickData) {
            Logger.debug(TAG, "onKickOut");
            // In type 0 kicks only the kicked user reacts, seeing either the owner's kick text or
            // the sender's name and coin cost. Closing the dialog clears isPlayer first, so
            // finish() leaves without asking for confirmation.
            if (kickData.type == 0) {
                //送花踢人
                if (kickData.outJid.equals(SessionManager.getCurrentUserInfo().jid)) {//踢我
                    SpannableString title;
                    if (kickData.fromJid.equals(roomInfo.room_jid)) {//房主踢人
                        title = new SpannableString("你被房主踢出了房间!");
                    } else {
                        title = new SpannableString("你被" + kickData.fromNickName + "花了" + kickData.costMoney + "个金\n币踢出" + roomInfo.room_id + "了房间");
                    }
                    kickDialog = DialogUtils.generalSendGiftDialog(Cocos2dxActivity.getContext(), title.toString(), "知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            kickDialog.dismiss();
                        }
                    });
                    kickDialog.setCancelable(false);
                    kickDialog.setCanceledOnTouchOutside(false);
                    kickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SessionManager.getCurrentUserInfo().isPlayer = 0;
                            finish();
                        }
                    });
                    kickDialog.show();
                }
            } else {
                // isPlayer is cleared and the session is disconnected before the dialog shows.
                // Confirming then closes the screen directly, with no quit confirmation and no
                // exitRoom.
                SessionManager.getCurrentUserInfo().isPlayer = 0;
                gameSession.disconnect();
                currentDialog = DialogUtils.generateDialog(Cocos2dxActivity.getContext(), kickData.kickMsg, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scheduleVoiceInit();
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.show();
            }
        }

        @Override
        public void onGameStart() {
            Logger.debug(TAG, "onGameStart");
            // isPlayer is set to 1 only if the current user's jid is in playerList, which makes
            // finish() warn mid-game players. With no seatInfo the user counts as a spectator.
            // Either way any open gift dialog closes and the engine receives the room and user.
            if (seatInfo != null) {
                boolean isPlayer = false;
                for (int i = 0; i < seatInfo.playerList.size(); i++) {
                    if (seatInfo.playerList.get(i).jid.equals(SessionManager.getCurrentUser().jid)) {
                        isPlayer = true;
                    }
                }
                if (giftDialog != null) {
                    if (giftDialog.isShowing()) {
                        giftDialog.dismiss();
                    }
                }
                SessionManager.getCurrentUserInfo().isPlayer = isPlayer ? 1 : 0;
                gameHandler.setGameInfo(roomInfo, SessionManager.getCurrentUserInfo());
                if (isVoiceAllowed()) {
                    roomView.setVisibility(View.GONE);
                    backgroundImage.setVisibility(View.GONE);
                }
            } else {
                if (giftDialog != null) {
                    if (giftDialog.isShowing()) {
                        giftDialog.dismiss();
                    }
                }
                SessionManager.getCurrentUserInfo().isPlayer = 0;
                gameHandler.setGameInfo(roomInfo, SessionManager.getCurrentUserInfo());
                if (isVoiceAllowed()) {
                    roomView.setVisibility(View.GONE);
                    backgroundImage.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onGameOver() {
            Logger.debug(TAG, "onGameOver");
            // Refreshes the account after a game and broadcasts update_user_info with the new
            // UserInfo. A failed request or a missing userInfo broadcasts nothing.
            UserRequest userRequest = new UserRequest();
            userRequest.getAccountInfo(SessionManager.getCurrentUser().jid, new UICallBack<AccountInfoResult>() {
                public void onUICallBack(AccountInfoResult accountInfoResult) {
                    handleAccountInfo(accountInfoResult);
                }

                public void handleAccountInfo(AccountInfoResult baseResult) {
                    if (baseResult != null && baseResult.isSuccess() && baseResult.userInfo != null) {
                        UserInfo user = baseResult.userInfo;
                        user.game_data = baseResult.gameData;
                        SessionManager.setCurrentUserInfo(user);
                        Intent intent = new Intent("update_user_info");
                        intent.putExtra("user_info", user);
                        sendBroadcast(intent);
                    }
                }
            });
        }

        @Override
        public void onStartTimer(int startTimer) {
            Logger.debug(TAG, "onStartTimer");
            if (isVoiceAllowed()) {
                startCountdown(startTimer);
            }
        }

        @Override
        public void onSendAction2Game(String dataStr) {
            Logger.debug(TAG, "onSendAction2Game");
            // Relays the server's data string to the engine unchanged.
            gameHandler.sendServerAction(dataStr);
        }

        @Override
        public void onConnectChange(boolean enabled) {
            // A lost connection shows the reconnect dialog, and a restored one closes it.
            if (!enabled) {
                showDisconnectDialog();
            } else {
                dismissDisconnectDialog();
            }
        }

    };

    /**
     * Handles requests from the game engine that arrive through GameHandler. Many of them rely on
     * the entry chain having already set roomInfo, gameServer and gameInfo.
     */
    private GameHandler.AppInterface appInterface = new GameHandler.AppInterface() {
        // Only the first room entry honours the visitor flag of the launch intent
        private boolean firstInit = true;

        @Override
        public void onStartLoadGame() {
            // Runs the parked load task and clears it, so that load runs once.
            gameLoaded = true;
            if (pendingLoadTask != null) {
                pendingLoadTask.run();
                pendingLoadTask = null;
            }
        }

        @Override
        public void onGameInit() {
            // Opens the room session. playAgain, continuePlay and joinRoom call this again after
            // they replace roomInfo and gameServer and disconnect the old session. Each call
            // builds a new RoomModel from the server's ip, port and url.
            Logger.debug(TAG, "onGameInit");
            if (roomInfo == null || gameServer == null) {
                ToastUtils.show(Cocos2dxActivity.getContext(), "进入游戏失败，请重试", Toast.LENGTH_SHORT);
                finish();
                return;
            }
            gamePrepared = false;
            gameSession = new RoomModel(roomInfo.room_id, gameServer.ip, gameServer.port, gameServer.url, gameRoomCallback);
            if (isVoiceAllowed()) {
                isVoiceInactive();
            } else {
                Logger.debug("onGameInit", "onGameInit===========");
                joinVoiceRoom();
                // Remembers this room id in preferences under last_game.
                HyConfigPrefs.getInstance().putString("last_game", String.valueOf(roomInfo.room_id));
            }
            loadingBackground.setVisibility(View.GONE);
            gameSession.enterRoom(roomPassword, firstInit ? getIntent().getBooleanExtra("extra_as_visitor", false) : false);
            // The second flag is true only when the game_voice preference, which defaults to true,
            // has been set to false.
            gameHandler.setEnvironmentInfo(false, !HyConfigPrefs.getInstance().getBoolean("game_voice", true), roomInfo.room_id, SessionManager.getCurrentUser().jid, roomInfo, SessionManager.getCurrentUserInfo());
            firstInit = false;
        }

        @Override
        public void onGamePrepare() {
            // Ends the loading phase. gameSession is set by now, so the loader's dismiss listener
            // does not call finish().
            dismissLoadingDialog();
            gamePrepared = true;
        }

        @Override
        public void onShareImage(String imagePath) {
            // Hands the image path to another component through the share broadcast.
            Intent intent = new Intent("share");
            Logger.debug(TAG, "onShareImage:path:" + imagePath);
            intent.putExtra("path", imagePath);
            sendBroadcast(intent);
        }

        // popType 1 leaves through finish(), which may ask for confirmation. Any other value exits
        // the room and closes the screen directly.
        @Override
        public void onExitGame(final int popType) {
            exitDialog = new VoiceSettingDialog(Cocos2dxActivity.getContext(), new VoiceSettingDialog.VoiceSettingListener() {
                @Override
                public void onVolumeChanged() {
                }

                @Override
                public void onExitClicked() {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    if (popType == 1) {
                        finish();
                    } else {
                        if (gameSession != null) {
                            gameSession.exitRoom();
                        }
                        scheduleVoiceInit();
                    }
                }
            });
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        }

        @Override
        public void toUserPage(String userJid) {
            Logger.debug(TAG, "toUserPage");
            // An unknown jid produces a toast instead of a card.
            UserInfo targetUser = findUserByJid(userJid);
            if (targetUser != null) {
                showUserCard(targetUser);
            } else {
                showToast("无法获取用户信息");
            }
        }

        @Override
        public void openSendFlower(String userJid) {
            Logger.debug(TAG, "openSendFlower");
            // findUserByJid returns null for an unknown jid, and that null is passed on as the
            // target.
            showGiftDialog();
            giftDialog.setTargetUser(findUserByJid(userJid));
        }

        @Override
        public void updateChatHeight(int height) {
            Logger.debug(TAG, "updateChatHeight" + height);
            // Sets the chat panel's height from the visible window frame, scaled by one minus
            // height / 1334, less 60dp. Example: a 1800 px frame and a height of 667 give 1800 ×
            // 0.5 = 900 px, less 60dp in pixels.
            if (isVoiceAllowed()) {
                Rect rect = new Rect();
                releaseMedia().getWindowVisibleDisplayFrame(rect);
                chatPanel.setHeight((int) (rect.height() * (1.0F - height / 1334.0F)) - DisplayUtils.dip2px(Cocos2dxActivity.getContext(), 60.0F));
            }
        }

        @Override
        public void changeVisiable(boolean isShow) {
            Logger.debug(TAG, "changeVisible");
            if (isVoiceAllowed()) {
                if (isShow) {
                    gameLayout.setVisibility(View.VISIBLE);
                } else {
                    gameLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void sendMsgToServer(String msg) {
            Logger.debug(TAG, "sendMsgToServer");
            // Messages sent before a session exists are dropped.
            if (gameSession != null) {
                gameSession.sendMsg(msg);
            }
        }

        @Override
        public void showRoomCard() {
            Logger.debug(TAG, "showRoomCard");
            showRoomSettings();
        }

        @Override
        public void onGameComplete() {
            // Restores the room view and re-enables prepare when the room layout is in use.
            // isPlayer is cleared unconditionally, so leaving no longer asks for confirmation.
            if (isVoiceAllowed()) {
                roomView.setVisibility(View.VISIBLE);
                prepareButton.setEnabled(true);
                if (isRoomOwner) {
                    prepareButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                }
                backgroundImage.setVisibility(View.VISIBLE);
            }
            SessionManager.getCurrentUserInfo().isPlayer = 0;
        }

        @Override
        public void onGameError(String errCode) {
            Logger.debug("onGameError====>" + errCode);
        }

        @Override
        public void showTips(int state, String msg) {
            // States 0 and 2 show a plain toast and state 1 a success toast. Other states show
            // nothing.
            switch (state) {
                case 0:
                    ToastUtils.show(Cocos2dxActivity.getContext(), msg, Toast.LENGTH_SHORT);
                    break;
                case 1:
                    ToastUtils.showSuccess(Cocos2dxActivity.getContext(), msg, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    ToastUtils.show(Cocos2dxActivity.getContext(), msg, Toast.LENGTH_SHORT);
                    break;
            }
        }

        @Override
        public void onVoiceAction(String id, String action) {
            handleVoiceAction(id, action);
        }

        @Override
        public void onAudioEffect(String file, int loop, int volume) {
            playEffect(file, loop, volume);
        }

        @Override
        public void onUserAction(String userId, String action) {
            // kick, chat and add_friend build a card without showing it and run its action
            // directly; chat and add_friend both run chatOrAddFriend. findUserByJid gives null for
            // unknown jids. report opens the report dialog, and to_main_page broadcasts a profile
            // request.
            switch (action) {
                case "report":
                    DialogUtils.showReportDialog(Cocos2dxActivity.getContext(), userId, 3);
                    break;
                case "kick":
                    UserInfo user = findUserByJid(userId);
                    createUserCard(user).kickUser();
                    break;
                case "to_main_page":
                    openProfile(userId);
                    break;
                case "chat":
                    UserCardDialog card = createUserCard(findUserByJid(userId));
                    card.chatOrAddFriend();
                    break;
                case "add_friend":
                    UserCardDialog cards = createUserCard(findUserByJid(userId));
                    cards.chatOrAddFriend();
                    break;
            }
        }

        @Override
        public void onShare(final ShareData shareData) {
            // custom_share opens a platform picker. A social platform rewrites type, reports the
            // share and calls onShare again, which then takes the invite path. LOCAL saves a
            // screenshot for the gallery and stops there.
            if (shareData.type.equals("custom_share")) {
                new ShareDialog(Cocos2dxActivity.getContext(), new ShareDialog.ShareListener() {
                    @Override
                    public void onShare(ShareManager.SharePlatform platform, Dialog dialog) {
                        switch (platform) {
                            case WX:
                                shareData.type = "we_chat";
                                break;
                            case WB:
                                shareData.type = "weibo";
                                break;
                            case QQ:
                                shareData.type = "qq";
                                break;
                            case PYQ:
                                shareData.type = "friend_cycle";
                                break;
                            case QZONE:
                                shareData.type = "qq_zone";
                                break;
                            case LOCAL:
                                showProgressDialog("");
                                screenClip(new UICallBack<Bitmap>() {
                                    @Override
                                    public void onUICallBack(Bitmap bitmap) {
                                        handleBitmap(bitmap);
                                    }

                                    public void handleBitmap(Bitmap bitmap) {
                                        dismissProgressDialog();
                                        if (bitmap != null) {
                                            String imagePath = FileUtils.getSaveImageDir() + UUID.randomUUID().toString() + ".jpg";
                                            AvatarLoader.saveBitmap(bitmap, imagePath);
                                            shareData.imagePath = imagePath;
                                            //通知图库更新
                                            Intent scannerIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                            // The media scanner broadcast makes the saved file
                                            // visible to gallery apps.
                                            Uri scannerUri = Uri.fromFile(new File(imagePath));
                                            scannerIntent.setData(scannerUri);
                                            sendBroadcast(scannerIntent);
                                            dismissProgressDialog();
                                            ToastUtils.show(Cocos2dxActivity.getContext(), "已保存", Toast.LENGTH_SHORT);
                                        } else {
                                            ToastUtils.show(Cocos2dxActivity.getContext(), "保存失败", Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                                return;
                        }
                        // Runs for every platform choice except LOCAL, before the call re-enters
                        // onShare. The result is only logged.
                        GameRoomApi gameRoomApi = new GameRoomApi();
                        gameRoomApi.submitStringPair(shareData.honor_id, shareData.room_id, new UICallBack<BaseResult>() {
                            @Override
                            public void onUICallBack(BaseResult baseResult) {
                                handleResult(baseResult);
                            }

                            public void handleResult(BaseResult baseResult) {
                                Logger.info("addCoin", baseResult != null ? "success" : "failed");
                            }
                        });
                        // Re-enters through the field. type is no longer custom_share, so this
                        // second call goes to the clip or invite branch.
                        GameRoomActivity.this.appInterface.onShare(shareData);
                    }
                }).show();
                return;
            }

            // When is_clip is 1, the screen is captured first, the engine is told the shot is
            // done, and the saved image path travels in the invite broadcast. Otherwise the share
            // data is broadcast as it stands.
            if (shareData.is_clip == 1) {
                showProgressDialog("");
                screenClip(new UICallBack<Bitmap>() {
                    @Override
                    public void onUICallBack(Bitmap bitmap) {
                        handleBitmap(bitmap);
                    }

                    public void handleBitmap(Bitmap bitmap) {
                        dismissProgressDialog();
                        gameHandler.shotFinish();
                        if (bitmap != null) {
                            String imagePath = FileUtils.getShotImageDir() + UUID.randomUUID().toString();//拍摄的截图的保存目录
                            AvatarLoader.saveBitmap(bitmap, imagePath);
                            shareData.imagePath = imagePath;
                            Intent intent = new Intent("invite");
                            intent.putExtra("share_data", shareData);
                            sendBroadcast(intent);
                        } else {
                            ToastUtils.show(Cocos2dxActivity.getContext(), "分享失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
            } else {
                Intent intent = new Intent("invite");
                intent.putExtra("share_data", shareData);
                sendBroadcast(intent);
            }
        }

        @Override
        public void getFriendList() {
            // Each request gets a new loader, so the loader's in-flight flags cover only this one
            // call.
            GameRoomLoader loader = new GameRoomLoader();
            loader.run();
        }

        @Override
        public void callFriend(String targetJid, int type) {
            // Type 1 invites a user cached in UserInfoCache2. Other types invite a group from
            // groupList, matched by groupId converted to a string. Unknown targets are dropped.
            // setPackage keeps the broadcast inside this app.
            Intent intent = new Intent("invoke_msg");
            intent.setPackage(getPackageName());
            intent.putExtra("room_id", roomInfo.room_id);
            intent.putExtra("game_name", roomInfo.game_name);
            intent.putExtra("game_id", roomInfo.game_id);
            intent.putExtra("type", type);
            if (type == 1) {
                UserInfo user = UserInfoCache2.getInstance().getUserInfo(targetJid);
                if (user == null) {
                    return;
                }
                intent.putExtra("user_info", user);
                user.ifInvoked = true;
            } else {
                Group group = null;
                if (groupList != null) {
                    for (Group tmpGroup : groupList) {
                        if (String.valueOf(tmpGroup.groupId).equals(targetJid)) {
                            group = tmpGroup;
                            break;
                        }
                    }
                }
                if (group == null) {
                    return;
                }
                intent.putExtra("group", group);
            }
            sendBroadcast(intent);
        }

        @Override
        public void getUserGameDetail(String userId, final String gameId) {
            GameRoomApi api = new GameRoomApi();
            // gameId must parse as an integer. The engine is answered in both cases, with the
            // detail's game_data on success and null otherwise, tagged with gameId.
            api.getWerewolfDetail(userId, Integer.parseInt(gameId), new UICallBack<WerewolfDetail>() {
                @Override
                public void onUICallBack(WerewolfDetail detail) {
                    handleDetail(detail);
                }

                public void handleDetail(WerewolfDetail detail) {
                    if (detail != null && detail.isSuccess()) {
                        gameHandler.setUserGameDetail(detail.game_data, gameId);
                    } else {
                        gameHandler.setUserGameDetail(null, gameId);
                    }
                }
            });
        }

        @Override
        public void getShareInstallState(String type) {
            // Only we_chat and qq are answered, and any other type gets no reply.
            switch (type) {
                case "we_chat":
                    gameHandler.setShareInstall(type, WeChatUtils.isWeChatInstalled());
                    break;
                case "qq":
                    gameHandler.setShareInstall(type, WeChatUtils.isQQInstalled(Cocos2dxActivity.getContext()));
                    break;
            }
        }

        @Override
        public void jumpRule() {
            // Opens the game's intro in the web view, which needs gameInfo to be set.
            WebViewActivity.open(Cocos2dxActivity.getContext(), gameInfo.intro);
        }

        @Override
        public void getIsFriend(final String jid) {
            // The engine is answered in every path, with true only when the fetched user has
            // is_friend equal to 1.
            UserInfoCache2.getInstance().fetchUserInfo(jid, new GroupCache.ResultCallback<UserInfo>() {
                @Override
                public void onGet(UserInfo userInfo) {
                    if (userInfo != null) {
                        gameHandler.setIsFriend(jid, userInfo.is_friend == 1);
                    } else {
                        gameHandler.setIsFriend(jid, false);
                    }
                }

                @Override
                public void onFail(String s) {
                    gameHandler.setIsFriend(jid, false);
                }
            });
        }

        @Override
        public void playAgain() {
            // Asks the server to recreate the room for the same game. If the new room belongs to
            // the current user, the old room hears notifyNewRoom, otherwise notifyLeave. The old
            // room and the voice room are then left, the fields are replaced, and after 500 ms
            // onGameInit enters the new room. A failure only closes the progress dialog.
            showProgressDialog("");
            refreshUserData();
            GameRoomApi api = new GameRoomApi();
            api.recreateRoom(String.valueOf(gameInfo.game_id), String.valueOf(roomInfo.room_id), "", new UICallBack<GameServerResult>() {
                @Override
                public void onUICallBack(GameServerResult result) {
                    handleResult(result);
                }

                public void handleResult(GameServerResult result) {
                    dismissProgressDialog();
                    if (result != null && result.isSuccess() && result.roomInfo != null) {
                        if (result.roomInfo.room_jid.equals(SessionManager.getCurrentUser().jid)) {
                            gameSession.notifyNewRoom(String.valueOf(result.roomInfo.room_id), result.roomInfo.room_jid);
                        } else {
                            gameSession.notifyLeave(SessionManager.getCurrentUserInfo().avatar);
                        }
                        gameSession.exitRoom();
                        GameRoomActivity.this.quitVoiceRoom();
                        GameRoomActivity.this.roomInfo = result.roomInfo;
                        GameRoomActivity.this.gameServer = result.game_server;
                        GameRoomActivity.this.showLoadingDialog();
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // When this runs, gameSession still refers to the old session, so
                                // that session is disconnected before onGameInit replaces it.
                                if (gameSession != null) {
                                    gameSession.disconnect();
                                }
                                onGameInit();
                            }
                        }, 500);
                    }
                }
            });
        }

        @Override
        public void continuePlay() {
            // Leaves the current room and the voice room at once. After 50 ms it asks
            // getGameServerOne for a room of the same game, and on success re-enters through
            // onGameInit after 1000 ms. On failure only a toast is shown.
            showProgressDialog("");
            gameSession.exitRoom();
            quitVoiceRoom();
            refreshUserData();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GameRoomApi api = new GameRoomApi();
                    api.getGameServerOne(gameInfo.game_id, new NetCallback<GameServerResult, GetServerErrorResult>() {
                        @Override
                        public void onSuccess(final GameServerResult result) {
                            GameRoomActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    if (result != null && result.isSuccess() && result.roomInfo != null) {
                                        GameRoomActivity.this.roomInfo = result.roomInfo;
                                        GameRoomActivity.this.gameServer = result.game_server;
                                        showLoadingDialog();
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (gameSession != null) {
                                                    gameSession.disconnect();
                                                }
                                                onGameInit();
                                            }
                                        }, 1000);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(final GetServerErrorResult result) {
                            GameRoomActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToastUtils.show(Cocos2dxActivity.getContext(), "请求失败，请重试", Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    });
                }
            }, 50);
        }

        @Override
        public void joinRoom(final String roomId) {
            // Follows the same sequence as continuePlay, but announces the leave first and looks
            // up the given roomId with getGameServerTwo.
            showProgressDialog("");
            gameSession.notifyLeave(SessionManager.getCurrentUserInfo().avatar);
            gameSession.exitRoom();
            quitVoiceRoom();
            refreshUserData();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GameRoomApi api = new GameRoomApi();
                    api.getGameServerTwo(roomId, new NetCallback<GameServerResult, GetServerErrorResult>() {
                        @Override
                        public void onSuccess(final GameServerResult result) {
                            GameRoomActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    if (result != null && result.isSuccess() && result.roomInfo != null) {
                                        GameRoomActivity.this.roomInfo = result.roomInfo;
                                        GameRoomActivity.this.gameServer = result.game_server;
                                        showLoadingDialog();
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (gameSession != null) {
                                                    gameSession.disconnect();
                                                }
                                                onGameInit();
                                            }
                                        }, 1000);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(final GetServerErrorResult result) {
                            GameRoomActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToastUtils.show(Cocos2dxActivity.getContext(), "请求失败，请重试", Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    });
                }
            }, 50);
        }

        @Override
        public void sendGift(UserInfo user) {
            // Resolves the user again from seatInfo by jid and passes null when they are not
            // found.
            showGiftDialog();
            giftDialog.setTargetUser(findUserByJid(user.jid));
        }

        @Override
        public void requestData(String mMethod, String url, String params, String sign, String paramsJson, final String callbackContent) {
            // Runs an HTTP request on the engine's behalf. Both success and error hand the
            // result's JSON back to the engine, tagged with callbackContent.
            CustomRequest request = new CustomRequest();
            request.send(mMethod, url, params, sign, paramsJson, new RequestCallback() {
                @Override
                public void onRequestDone(CostBaseResult result) {
                    Logger.info(TAG, "requestData---done");
                    gameHandler.setRequestData(callbackContent, result.getJsonData());
                }

                @Override
                public void onRequestError(CostBaseResult result) {
                    Logger.info(TAG, "requestData---error");
                    gameHandler.setRequestData(callbackContent, result.getJsonData());
                }
            });
        }

    };

    /**
     * Reacts to every connectivity broadcast, including the sticky one delivered at registration.
     * It asks the session to reconnect only when a session exists.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (gameSession != null) {
                gameSession.reconnect();
            }
        }
    };

    public static void launchFromResult(Context context, GameServerResult result) {
        // Supplies everything the entry chain needs, so fetchRoomInfo skips its network lookup.
        // Nothing starts when result or its room is null. isFocus is copied into isFollow, and an
        // analytics page start is recorded after launch.
        if (result != null && result.roomInfo != null) {
            Intent intent = new Intent(context, GameRoomActivity.class);
            intent.putExtra("game_list", GameListManager.getInstance().getGameListResult());
            intent.putExtra("extra_game_server", result.game_server);
            result.roomInfo.isFollow = result.isFocus == 1;
            intent.putExtra("extra_room_info", result.roomInfo);
            context.startActivity(intent);
            TCAgent.onPageStart(context.getApplicationContext(), "GameRoomActivity");
        }

    }

    public static void launchByRoomId(Context context, long roomId) {
        // Carries only the room id, so fetchRoomInfo resolves the server and the room.
        // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an Activity.
        Intent intent = new Intent(context, GameRoomActivity.class);
        intent.putExtra("game_list", GameListManager.getInstance().getGameListResult());
        intent.putExtra("extra_room_id", String.valueOf(roomId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        TCAgent.onPageStart(context.getApplicationContext(), "GameRoomActivity");
    }

    public static void launchAsVisitor(Context context, long roomId) {
        // Adds extra_as_visitor, which only the first onGameInit passes to enterRoom.
        Intent intent = new Intent(context, GameRoomActivity.class);
        intent.putExtra("game_list", GameListManager.getInstance().getGameListResult());
        intent.putExtra("extra_room_id", String.valueOf(roomId));
        intent.putExtra("extra_as_visitor", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        TCAgent.onPageStart(context.getApplicationContext(), "GameRoomActivity");
    }

    public static Intent createLaunchIntent(Context context, long roomId) {
        // Builds the same intent as launchByRoomId but returns it without starting it and without
        // the analytics call.
        Intent intent = new Intent(context, GameRoomActivity.class);
        intent.putExtra("game_list", GameListManager.getInstance().getGameListResult());
        intent.putExtra("extra_room_id", String.valueOf(roomId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
