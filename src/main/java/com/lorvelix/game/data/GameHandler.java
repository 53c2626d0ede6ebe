/*
 * Bridges the Android host and the Cocos game running in a Cocos2dxActivity, in both directions.
 * Messages from the game arrive as JSON strings through handleAction. They are queued on a
 * Handler, parsed, and dispatched by their "action" key to one AppInterface callback. Messages to
 * the game are built either as Action subclasses serialized with Gson or as hand-made JSONObjects,
 * and are always handed to Cocos2dBridge on the activity's GL thread. Most outgoing messages carry
 * one of the string constants below as their action name.
 */
package com.lorvelix.game.data;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.entity.Friend;
import com.lorvelix.util.Logger;
import com.lorvelix.network.http.data.result.GameData;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.javascript.Cocos2dBridge;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHandler {
    /**
     * Host activity: checked for destruction before each incoming message is dispatched, and used
     * to run every outgoing call on its GL thread.
     */
    private Cocos2dxActivity mAct;
    /**
     * Receives every incoming game request; the handler calls it without a null check, so the
     * constructor must be given a non-null instance.
     */
    private AppInterface appInterFace;

    /**
     * Values for the "action" field of outgoing messages; changing a string changes what is sent
     * to the game.
     */
    public static final String APP_VOICE_STATUE = "app_voice_statue";
    public static final String ACTION_SHOT_FINISH = "app_hide_shot_state";
    public static final String ACTION_ACTIVE_EVENT = "app_active_event";
    public static final String ACTION_SET_CALL_LIST = "app_get_call_list";
    public static final String ACTION_APP_SERVER = "app_web_socket";
    public static final String ACTION_SET_GAME_INFO = "app_game_info";
    public static final String ACTION_SET_PERSON_INFO = "app_person_Info";
    public static final String ACTION_SET_ENVIRONMENT_INFO = "app_environment_info";
    public static final String ACTION_CONNECT_CHANGE = "app_connect_change";
    public static final String ACTION_SEND_GIFT_SUCCESS = "app_send_gift_success";
    public static final String ACTION_FRIEND_RESULT = "app_send_is_friend";
    public static final String ACTION_SHARE_INSTALL_STATE = "app_share_install_state";

    /**
     * Shared Gson used only to parse the receiver of cocos_send_gift; the other paths each create
     * their own Gson.
     */
    private Gson gson = new Gson();

    /**
     * Callbacks the host implements; those reached through handleAction, startLoadGame and
     * gameError run on the thread of mHandler's looper.
     */
    public interface AppInterface {
        void onGameInit();// 游戏初始化

        void onGamePrepare();// 游戏布局

        void onGameComplete();// 游戏完成

        void onExitGame(int gameFinish);// 退出游戏

        void onStartLoadGame();// loading显示

        void onGameError(String msg);// 游戏出错

        void playAgain();//再来一局

        void openSendFlower(String jid);//送花

        void toUserPage(String jid);//打开用户主页

        void continuePlay();//继续排位

        /**
         * Receives the "method", "schema", "host", "url", "body_json" and "sign" values of a
         * cocos_request_by_app message, each an empty string when the key is absent.
         */
        void requestData(String type, String schema, String host, String url, String body_json, String sign);    //请求数据

        void onUserAction(String action, String args);    //点击用户

        void getUserGameDetail(String jid, String type);  //请求个人数据

        void sendGift(UserInfo info); //赠送礼物

        void onShare(ShareData shareData);

        void changeVisiable(boolean visible);        //显示隐藏Chat输入框

        void onVoiceAction(String action, String channel_name);

        void onAudioEffect(String url, int effectType, int loopCount);

        void updateChatHeight(int visiableHeight);

        void sendMsgToServer(String content);

        void showRoomCard();//房间卡片

        void callFriend(String id, int groupType);

        void getFriendList();

        void showTips(int mode, String str);

        void joinRoom(String roomId);

        void getIsFriend(String jid);

        void onShareImage(String path);

        void getShareInstallState(String type);

        void jumpRule();
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the GameHandler, and all dispatch below runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is destroyed are dropped without any
            // callback.
            if (!mAct.isDestroyed()) {
                String data = (String) msg.obj;
                JSONObject jsonObject = null;
                try {
                    // Text that is not a JSON object leaves jsonObject null, and the message is
                    // then ignored.
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    // optString gives an empty string when "action" is missing, which matches no
                    // case; any unknown action likewise does nothing.
                    String action = jsonObject.optString("action");
                    Logger.log("cocos_app", data);
                    switch (action) {
                        case "cocos_game_complete":
                            appInterFace.onGameComplete();
                            break;
                        case "cocos_game_layout_done":
                            appInterFace.onGamePrepare();
                            break;
                        case "cocos_game_init_done":
                            appInterFace.onGameInit();
                            break;
                        case "cocos_invite_playagain":
                            appInterFace.playAgain();
                            break;
                        case "cocos_get_person_info":
                            appInterFace.getUserGameDetail(jsonObject.optString("jid"), jsonObject.optString("type"));
                            break;
                        case "cocos_send_flower":
                            appInterFace.openSendFlower(jsonObject.optString("jid"));
                            break;
                        case "cocos_room_detail":
                            appInterFace.showRoomCard();
                            break;
                        case "cocos_user_detail":
                            // getString throws when "jid" is missing, so unlike the optString
                            // cases, a missing key skips the callback instead of passing an empty
                            // string.
                            try {
                                String cocosJid = jsonObject.getString("jid");
                                appInterFace.toUserPage(cocosJid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "cocos_continue_play":
                            appInterFace.continuePlay();
                            break;
                        case "cocos_request_by_app":
                            appInterFace.requestData(jsonObject.optString("method"),
                                    jsonObject.optString("schema"),
                                    jsonObject.optString("host"),
                                    jsonObject.optString("url"),
                                    jsonObject.optString("body_json"),
                                    jsonObject.optString("sign"));
                            break;
                        case "cocos_private_user_action":
                            try {
                                String privateCocosJid = jsonObject.getString("jid");
                                String type = jsonObject.getString("type");
                                appInterFace.onUserAction(privateCocosJid, type);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "cocos_join_play":
                            appInterFace.joinRoom(jsonObject.optString("new_room_id"));
                            break;
                        case "cocos_send_gift":
                            try {
                                // getString returns the receiver value as text, which Gson then
                                // maps onto UserInfo; a missing receiver skips the gift.
                                UserInfo receiver = gson.fromJson(jsonObject.getString("receiver"), UserInfo.class);
                                appInterFace.sendGift(receiver);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "cocos_voice":
                            String type = jsonObject.optString("type");
                            String channelName = jsonObject.optString("channel_name");
                            appInterFace.onVoiceAction(type, channelName);
                            break;
                        // Both exit actions share one callback, and a missing "type" gives 0.
                        case "cocos_exit":
                        case "cocos_exit_room":
                            appInterFace.onExitGame(jsonObject.optInt("type"));
                            break;
                        case "cocos_audio_effect":
                            String audioFile = jsonObject.optString("audioFile");
                            int effectType = jsonObject.optInt("effectType");
                            // The loop count is read from the "gain" key.
                            int loopCount = jsonObject.optInt("gain");
                            appInterFace.onAudioEffect(audioFile, effectType, loopCount);
                            break;
                        case "cocos_share_room":
                            // The whole message, not one field, is mapped onto ShareData, so its
                            // top-level keys fill the fields of the same name.
                            ShareData shareData = new Gson().fromJson(data, ShareData.class);
                            appInterFace.onShare(shareData);
                            break;
                        case "cocos_share_image":
                            String path = jsonObject.optString("path");
                            // Empty or missing paths are ignored.
                            if (!TextUtils.isEmpty(path)) {
                                appInterFace.onShareImage(path);
                            }
                            break;
                        case "cocos_display_chat":
                            try {
                                int visible = jsonObject.getInt("visible");
                                // Only 1 shows the chat input; any other number hides it, and a
                                // missing key skips the call.
                                appInterFace.changeVisiable(visible == 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "cocos_update_chat_location":
                            try {
                                int height = jsonObject.getInt("height");
                                appInterFace.updateChatHeight(height);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "cocos_web_socket":
                            try {
                                String content = jsonObject.getString("content");
                                appInterFace.sendMsgToServer(content);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "cocos_get_call_friend_list":
                            appInterFace.getFriendList();
                            break;
                        case "cocos_call_people":
                            try {
                                String id = jsonObject.getString("call_id");
                                // call_id is required, but a missing call_type defaults to 0.
                                int gourp = jsonObject.optInt("call_type");
                                appInterFace.callFriend(id, gourp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "cocos_show_tips":
                            int mode = jsonObject.optInt("icon");
                            String str = jsonObject.optString("text");
                            appInterFace.showTips(mode, str);
                            break;
                        case "cocos_get_is_friend":
                            appInterFace.getIsFriend(jsonObject.optString("jid"));
                            break;
                        case "cocos_get_share_install_state":
                            try {
                                String installType = jsonObject.getString("type");
                                appInterFace.getShareInstallState(installType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "cocos_jump_rule":
                            appInterFace.jumpRule();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Must run on a thread with a Looper, because mHandler is created together with the instance.
     */
    public GameHandler(Cocos2dxActivity mAct, AppInterface appInterFace) {
        this.mAct = mAct;
        this.appInterFace = appInterFace;
    }

    /**
     * Tells the game, on the GL thread, that loading of gameId has finished.
     */
    public void loadGame(String gameId) {
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dBridge.loadGameFinish(gameId);
            }
        });
    }

    /**
     * Posts to mHandler so that onStartLoadGame runs on the handler's thread, whichever thread
     * calls this.
     */
    public void startLoadGame() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                appInterFace.onStartLoadGame();
            }
        });
    }

    /**
     * Sends {"action": type, "result": result}; with org.json, putting a null result removes the
     * key, so only the action is sent.
     */
    public void setRequestData(String type, JSONObject result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", type);
            jsonObject.put("result", result);
            this.callCocos(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags become 0/1 integers and roomId becomes a string, e.g. roomId 1024 gives "1024".
     * user_info is set from toSimple() only when userInfo is present.
     */
    public void setEnvironmentInfo(boolean isDubugg, boolean isMute, long roomId, String jid, RoomInfo roomInfo, UserInfo userInfo) {
        ActionEnvironment action = new ActionEnvironment();
        if (isDubugg) {
            action.isDebug = 1;
        } else {
            action.isDebug = 0;
        }
        action.isMute = isMute ? 1 : 0;
        action.roomId = String.valueOf(roomId);
        action.jid = jid;
        action.room_info = roomInfo;
        if (userInfo != null) {
            action.user_info = userInfo.toSimple();
        }
        action.action = ACTION_SET_ENVIRONMENT_INFO;
        callCocosByAction(action);
    }

    /**
     * is_success reports whether person_info is present: 1 when non-null, 0 when null.
     */
    public void setUserGameDetail(GameData person_info, String type) {
        ActionPersonInfo action = new ActionPersonInfo();
        action.action = ACTION_SET_PERSON_INFO;
        action.person_info = person_info;
        action.is_success = (person_info == null) ? 0 : 1;
        action.type = type;
        callCocosByAction(action);
    }

    public void setVoiceStatus(int type, int command) {
        VoiceStatus action = new VoiceStatus();
        action.action = APP_VOICE_STATUE;
        action.type = type;
        action.command = command;
        callCocosByAction(action);
    }


    /**
     * Appends info unless an entry with the same call_type and call_id is already present, so the
     * first occurrence wins; a linear scan is cheap at the 50-entry cap.
     */
    private void tryAdd(List<CallInfo> callInfoList, CallInfo info) {
        for (CallInfo callInfo :
                callInfoList) {
            if (callInfo.call_type == info.call_type && callInfo.call_id.equals(info.call_id)) {
                return;
            }
        }
        callInfoList.add(info);
    }

    /**
     * Builds one list of call targets in the order mailboxes, friends, groups, capped at 50
     * entries after duplicates are dropped. Example: 48 unique mailbox entries and 5 friends give
     * 48 + 2 = 50 entries and no groups.
     */
    public void setCallList(List<MailBox> mailBoxList, List<Friend> friendList, List<Group> groupList) {
        CallList action = new CallList();
        action.action = ACTION_SET_CALL_LIST;
        List<CallInfo> callInfoList = new ArrayList<>();
        if (mailBoxList != null) {
            Iterator<MailBox> iterator = mailBoxList.iterator();
            // The do-while tests hasNext first, so an empty iterator adds nothing; it stops once
            // the list reaches 50.
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                CallInfo info = CallInfo.fromMailBox(iterator.next());
                tryAdd(callInfoList, info);
            } while (callInfoList.size() < 50);
        }
        if (friendList != null) {
            for (Friend friend : friendList) {
                // Friends without user info or a jid are skipped and do not count toward the cap.
                if (friend.user_info == null || TextUtils.isEmpty(friend.user_info.jid)) {
                    continue;
                }
                if (callInfoList.size() >= 50) {
                    break;
                }
                CallInfo info = CallInfo.fromUser(friend.user_info);
                tryAdd(callInfoList, info);
            }
        }
        if (groupList != null) {
            for (Group group : groupList) {
                if (callInfoList.size() >= 50) {
                    break;
                }
                CallInfo info = CallInfo.fromGroup(group);
                tryAdd(callInfoList, info);
            }
        }
        action.call_list = callInfoList;
        // is_success is 0 only when all three lists are null; empty lists still give 1.
        action.is_success = mailBoxList == null && friendList == null && groupList == null ? 0 : 1;
        callCocosByAction(action);
    }

    public void appActive(boolean active) {
        AppActive action = new AppActive();
        action.is_show = active ? 1 : 0;
        action.action = ACTION_ACTIVE_EVENT;
        callCocosByAction(action);
    }

    /**
     * Entry point for game requests: wraps the raw JSON string and queues it, so dispatch happens
     * later on mHandler's thread, not on the caller's.
     */
    public void handleAction(final String action) {
        Message message = new Message();
        message.obj = action;
        mHandler.sendMessage(message);
    }

    public void endGame() {
    }

    /**
     * Gson serializes the action when the runnable runs, not when this method is called, so the
     * object must not be changed after it is passed in.
     */
    private <T extends com.lorvelix.game.data.Action> void callCocosByAction(final T action) {
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dBridge.callCocos(new Gson().toJson(action));
            }
        });
    }

    public void setIsFriend(String jid, boolean isFriend) {
        ActionFriendResult action = new ActionFriendResult();
        action.jid = jid;
        action.action = ACTION_FRIEND_RESULT;
        action.is_success = 1;
        // is_success is always 1 here; only is_friend varies.
        action.is_friend = isFriend ? 1 : 0;
        callCocosByAction(action);
    }

    public void setShareInstall(String type, boolean install) {
        ActionShareInstall action = new ActionShareInstall();
        action.type = type;
        action.action = ACTION_SHARE_INSTALL_STATE;
        action.install = install ? 1 : 0;
        callCocosByAction(action);
    }

    /**
     * Sends a bare Action whose only content is the action name.
     */
    public void shotFinish() {
        com.lorvelix.game.data.Action action = new com.lorvelix.game.data.Action();
        action.action = ACTION_SHOT_FINISH;
        callCocosByAction(action);
    }

    public void sendGiftAction(GiftInfo giftInfo, UserInfo userInfo) {
        ActionSendGift action = new ActionSendGift();
        action.action = ACTION_SEND_GIFT_SUCCESS;
        action.giftInfo = giftInfo;
        action.userInfo = userInfo;
        callCocosByAction(action);
    }

    /**
     * Passes netType through unchanged as net_channel.
     */
    public void connectChange(int netType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", ACTION_CONNECT_CHANGE);
            jsonObject.put("net_channel", netType);
            this.callCocos(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * action must be JSON object text, which is nested as a parsed object under "content"; text
     * that fails to parse is logged and nothing is sent.
     */
    public void sendServerAction(String action) {
        try {
            JSONObject jsonObject1 = new JSONObject(action);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", ACTION_APP_SERVER);
            jsonObject.put("content", jsonObject1);
            this.callCocos(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts so that onGameError runs on mHandler's thread.
     */
    public void gameError(String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                appInterFace.onGameError(msg);
            }
        });
    }

    public void setGameInfo(RoomInfo roomInfo, UserInfo userInfo) {
        com.lorvelix.game.data.GameInfo gameInfo = new com.lorvelix.game.data.GameInfo();
        gameInfo.room_info = roomInfo;
        gameInfo.user_info = userInfo;
        gameInfo.action = ACTION_SET_GAME_INFO;
        callCocosByAction(gameInfo);
    }

    /**
     * Used by the JSONObject-based senders; any exception from the bridge is caught and printed on
     * the GL thread instead of propagating.
     */
    private void callCocos(final String action) {
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("Test", "callCocos >>> " + action);
                    Cocos2dBridge.callCocos(action);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds a fixed action name so callers can send an Action later; call overwrites the object's
     * own action name and ignores null.
     */
    public class Callback<T extends com.lorvelix.game.data.Action> {
        private String action;

        public Callback(String action) {
            this.action = action;
        }

        public void call(T action) {
            if (action != null) {
                action.action = this.action;
                GameHandler.this.callCocosByAction(action);
            }
        }
    }
}
