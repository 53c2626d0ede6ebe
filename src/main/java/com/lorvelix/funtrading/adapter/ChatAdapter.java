/*
 * Renders a chat conversation in a RecyclerView, turning each ChatShowMsg into one row whose
 * layout and binding are chosen by its mShowType. onCreateViewHolder inflates a holder class for
 * the type, and onBindViewHolder sends the message to a matching bind method. That method checks
 * the holder class, fills the avatar, sender name and content (mostly parsed from the message's
 * JSON content with Gson or org.json), and sets click and long-click handlers. The caller supplies
 * the message list, the group member map and the group, which the bind methods read, and a
 * long-click listener that receives pressed rows. Audio rows keep their playing state in
 * ChatShowMsg.mPlayState and refresh through notifyItemChanged, while game-room rows go through
 * joinGameRoom, which shares the dialog field.
 */
package com.lorvelix.funtrading.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.entity.BaseUser;
import com.lorvelix.entity.ChatShowMsg;
import com.lorvelix.entity.FinalPage;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.entity.GroupSysMsgContent;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.media.audio.AudioPlayer;
import com.lorvelix.funtrading.ui.activity.BaseChatActivity;
import com.lorvelix.funtrading.ui.activity.ChatActivity;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.funtrading.ui.dialog.CountdownDialog;
import com.lorvelix.funtrading.ui.dialog.LessCreditDialog;
import com.lorvelix.funtrading.ui.tools.EmojiHelper;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.im.model.content.AudioContent;
import com.lorvelix.im.model.content.ImageContent;
import com.lorvelix.im.model.extra.PhotoExtra;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.network.http.data.result.GetServerErrorResult;
import com.lorvelix.network.http.data.result.GiftWrapper;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.network.http.data.result.MomentMsgComment;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WareInfoWrap;
import com.lorvelix.funtrading.ui.activity.ImagePreviewActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.adapter.UrlTouchHandler;
import com.lorvelix.ui.util.DelayedTaskUtils;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TimeFormatter;
import com.lorvelix.utils.image.AvatarLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for one chat screen; setMemberMap must be called before any received row or group row is
 * bound, because those paths call memberMap.get without checking the map for null.
 */
public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * Host screen used as Context for inflation, dialogs, toasts and launches; resend taps cast it
     * to BaseChatActivity, so hosts that show failed sent rows must be of that type.
     */
    private QDActivity activity;
    /**
     * The caller's own list object, read by position in every bind, count and view-type call;
     * after changing it the caller must notify the adapter so positions stay in step.
     */
    private ArrayList<ChatShowMsg> msgList;
    /**
     * Group members keyed by jid, used to pick avatars, display names and bubble backgrounds for
     * received rows and the current user's name in bindName.
     */
    private HashMap<String, GroupMember> memberMap;
    /**
     * Optional receiver for long presses; each long-click handler checks it for null before
     * calling, so leaving it unset only disables the callback.
     */
    private MsgLongClickListener longClickListener;
    /**
     * Supplies group.nickname, which bindName prefers over any member or profile name for the
     * current user's group rows; null is allowed.
     */
    private Group group;
    /**
     * The dialog most recently created by joinGameRoom; its button handlers dismiss through this
     * field, so a newer dialog replaces the reference the older handlers will use.
     */
    private Dialog dialog ;


    /**
     * Replaces any previous listener; handlers already set on bound rows read the field when
     * pressed, so they see the new listener at once.
     */
    public void setOnMsgLongClickListener(MsgLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Keeps references to the activity and the list; member map and group stay null until their
     * setters run.
     */
    public ChatAdapter(QDActivity activity, ArrayList<ChatShowMsg> msgList) {
        this.activity = activity;
        this.msgList = msgList;
    }

    /**
     * Stores the map by reference, so later changes the caller makes to it show up at the next
     * bind.
     */
    public void setMemberMap(HashMap<String, GroupMember> memberMap) {
        this.memberMap = memberMap;
    }

    /**
     * Setting null makes bindName fall back to the member map and the session's user data.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Maps each show type to a layout and holder class; values 7, 8 and any number not listed
     * leave holder null, so mShowType must be one of the listed values.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case 1:
                holder = new SysTipHolder(inflater.inflate(R.layout.item_chat_sys_tip, parent, false));
                break;
            case 2:
                holder = new GoodsHolder(inflater.inflate(R.layout.item_chat_goods, parent, false));
                break;
            case 3:
                holder = new TxtSendHolder(inflater.inflate(R.layout.item_chat_txt_send, parent, false));
                break;
            case 4:
                holder = new TxtHolder(inflater.inflate(R.layout.item_chat_txt_recieve, parent, false));
                break;
            case 5:
                holder = new ImgSendHolder(inflater.inflate(R.layout.item_chat_img_send, parent, false));
                break;
            case 6:
                holder = new ImgHolder(inflater.inflate(R.layout.item_chat_img_recieve, parent, false));
                break;
            case 9:
                holder = new AudioSendHolder(inflater.inflate(R.layout.item_chat_audio_send, parent, false));
                break;
            case 10:
                holder = new AudioHolder(inflater.inflate(R.layout.item_chat_audio_recieve, parent, false));
                break;
            case 11:
                holder = new PicCommentSendHolder(inflater.inflate(R.layout.item_chat_pic_comment_send, parent, false));
                break;
            case 12:
                holder = new PicCommentHolder(inflater.inflate(R.layout.item_chat_pic_comment_recieve, parent, false));
                break;
            case 13:
                holder = new GiftSendHolder(inflater.inflate(R.layout.item_chat_gift_send, parent, false));
                break;
            case 14:
                holder = new GiftHolder(inflater.inflate(R.layout.item_chat_gift_recieve, parent, false));
                break;
            case 15:
                holder = new InviteSendHolder(inflater.inflate(R.layout.item_chat_invoke_send, parent, false));
                break;
            case 16:
                holder = new InviteHolder(inflater.inflate(R.layout.item_chat_invoke_recieve, parent, false));
                break;
            // Type 17 reuses the InviteHolder class with a different layout, so the instanceof
            // InviteHolder check in bindGoods passes and it can fill the same titleText, picView
            // and contentLayout fields.
            case 17:
                holder= new InviteHolder(inflater.inflate(R.layout.item_chat_back_to_game_recieve, parent, false));
                break;
            case 18:
                holder = new GroupSysTipHolder(inflater.inflate(R.layout.item_chat_group_sys_tip, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Routes by the same mShowType that getItemViewType returned, so each binder receives the
     * holder class created for that type; image and audio binders also get the position for their
     * listeners.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatShowMsg chatShowMsg = msgList.get(position);
        switch (chatShowMsg.mShowType) {
            case 1:
                bindTimeTip(chatShowMsg, holder);
                break;
            case 2:
                bindShopCard(chatShowMsg, holder);
                break;
            case 3:
                bindTxtSend(chatShowMsg, holder);
                break;
            case 4:
                bindTxtRecv(chatShowMsg, holder);
                break;
            case 5:
                bindImgSend(chatShowMsg, holder, position);
                break;
            case 6:
                bindImgRecv(chatShowMsg, holder, position);
                break;
            case 9:
                bindAudioSend(chatShowMsg, holder, position);
                break;
            case 10:
                bindAudioRecv(chatShowMsg, holder, position);
                break;
            case 11:
                bindPicCommentSend(chatShowMsg, holder);
                break;
            case 12:
                bindPicCommentRecv(chatShowMsg, holder);
                break;
            case 13:
                bindGiftSend(chatShowMsg, holder);
                break;
            case 14:
                bindGiftRecv(chatShowMsg, holder);
                break;
            case 15:
                bindInviteSend(chatShowMsg, holder);
                break;
            case 16:
                bindInviteRecv(chatShowMsg, holder);
                break;
            case 17:
                bindGoods(chatShowMsg, holder);
                break;
            case 18:
                bindGroupSysTip(chatShowMsg, holder);
                break;
        }
    }

    /**
     * Builds a readable group event line from a system message and hands it to the callback. The
     * callback may never run: a null parse, a msgtype other than the three handled, or any
     * exception ends the call silently.
     */
    public static void formatSysMsg(String content, int msgtype, final GroupCache.ResultCallback<StringBuilder> callback) {
        // A fresh Gson per call; nothing is cached between messages.
        Gson gson = new Gson();
        try {
            // Invitation event: with inviter nickname A and members B and C the result is
            // "A"邀请"B、C"进入群聊, with the quotes as literal characters.
            if (msgtype == 20006) {
                GroupSysMsgContent groupSysMsgContent = gson.fromJson(content, GroupSysMsgContent.class);
                if (groupSysMsgContent != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("\"");
                    builder.append(groupSysMsgContent.inviter.nickname);
                    // The first member is read before the loop, so an empty members list throws
                    // IndexOutOfBoundsException, which the catch below swallows without calling
                    // back.
                    builder.append("\"").append("邀请").append("\"").append(groupSysMsgContent.members.get(0).nickname);
                    // Starts at index 1 because member 0 is already appended, joining the rest
                    // with "、"; one member produces no separator.
                    for (int i = 1; i < groupSysMsgContent.members.size(); i++) {
                        builder.append("、");
                        builder.append(groupSysMsgContent.members.get(i).nickname);
                    }
                    builder.append("\"").append("进入群聊");
                    callback.onGet(builder);
                }
            } else if (msgtype == 20007) {
                // Removal event, same shape as the invitation branch: "A"把"B、C"踢出群聊.
                GroupSysMsgContent groupSysMsgContent = gson.fromJson(content, GroupSysMsgContent.class);
                if (groupSysMsgContent != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("\"");
                    builder.append(groupSysMsgContent.inviter.nickname);
                    builder.append("\"").append("把").append("\"").append(groupSysMsgContent.members.get(0).nickname);
                    for (int i = 1; i < groupSysMsgContent.members.size(); i++) {
                        builder.append("、");
                        builder.append(groupSysMsgContent.members.get(i).nickname);
                    }
                    builder.append("\"").append("踢出群聊");
                    callback.onGet(builder);
                }
            } else if (msgtype == 20008) {
                // Leave event: the content is a single user, not an inviter with members.
                BaseUser user = gson.fromJson(content, BaseUser.class);
                if (user != null) {
                    // Declared final because the anonymous cache callback below appends to it
                    // after this method may already have returned.
                    final StringBuilder builder = new StringBuilder();
                    builder.append("\"");
                    // A nickname that is empty or the literal text "undefined" counts as missing
                    // and triggers a user-info lookup by jid.
                    if (TextUtils.isEmpty(user.nickname) || user.nickname.equals("undefined")) {
                        // nickname missing in the message, look it up first
                        UserInfoCache2.getInstance().fetchUserInfo(user.jid, new GroupCache.ResultCallback<UserInfo>() {
                            @Override
                            public void onGet(UserInfo info) {
                                // Runs whenever the cache answers, maybe after formatSysMsg has
                                // returned; exceptions thrown here are outside the surrounding try
                                // and are not caught by it.
                                builder.append(info.nickname);
                                builder.append("\"").append("退出了群聊");
                                callback.onGet(builder);
                            }

                            @Override
                            public void onFail(String error) {
                                // Lookup failure is passed straight to the caller's callback,
                                // unlike the parse failures, which are only printed.
                                callback.onFail(error);
                            }
                        });
                    } else {
                        // Direct path: nickname Bob gives "Bob"退出了群聊 at once, without a lookup.
                        callback.onGet(builder.append(user.nickname).append("\"").append("退出了群聊"));
                    }
                }
            }
        } catch (Exception e) {
            // Covers Gson syntax errors and null or index errors in the branches above; the
            // callback receives neither onGet nor onFail.
            e.printStackTrace();
        }
    }

    /**
     * Show type 18: formats the system message text and writes it into the tip view when
     * formatSysMsg calls back.
     */
    private void bindGroupSysTip(ChatShowMsg chatMsg, final RecyclerView.ViewHolder holder) {
        if (holder instanceof GroupSysTipHolder && chatMsg.mQdMsg != null) {
            final GroupSysTipHolder tipHolder = (GroupSysTipHolder) holder;
            // The callback can fire right away or after a user-info lookup, so the holder is
            // captured as final and written only inside onGet.
            formatSysMsg(chatMsg.mQdMsg.content, chatMsg.mQdMsg.msgtype, new GroupCache.ResultCallback<StringBuilder>() {
                @Override
                public void onGet(final StringBuilder text) {
                    // The text update goes through DelayedTaskUtils.post on both the immediate
                    // path and the lookup path.
                    DelayedTaskUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            tipHolder.tipText.setText(text);
                        }
                    });
                }

                // Failure leaves tipText unchanged; no placeholder text is set.
                @Override
                public void onFail(String error) {

                }
            });
        }
    }

    /**
     * Show type 17: a received goods notice whose tap joins the linked game room, using the
     * InviteHolder fields.
     */
    private void bindGoods(ChatShowMsg chatMsg, final RecyclerView.ViewHolder holder){
        if (holder instanceof InviteHolder && chatMsg.mQdMsg!=null){
            final InviteHolder inviteHolder = (InviteHolder) holder;
            // Same avatar rule as the other received rows: a known member with a chattable jid
            // gets its loaded avatar, a known member with any other jid gets a fixed icon, and an
            // unknown sender gets the default avatar.
            GroupMember member = memberMap.get(chatMsg.mQdMsg.jid);
            if (member != null) {
                if (ChatActivity.isChattableJid(member.jid)) {
                    AvatarLoader.loadAvatar(inviteHolder.avatarView, member);

                } else {
                    inviteHolder.avatarView.setImageResource(R.drawable.msg_icon_bigjudge);
                }
            } else {
                inviteHolder.avatarView.setImageResource(R.drawable.avatar_normal);
            }
            Gson gson = new Gson();
            String content = chatMsg.mQdMsg.content;
            try {
                // GoodsMsg comes from the JSON content; a null content gives a null result, and
                // then no title or click handler is set.
                final GoodsMsg  goods = gson.fromJson(content,GoodsMsg.class);
                if (goods!=null){
                    inviteHolder.titleText.setText(goods.content);
                    inviteHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A room id of zero or below makes the tap do nothing; a positive id
                            // is turned into a string for joinGameRoom.
                            if (goods.roomid>0){
                                // State 2 skips the "already started" prompt in joinGameRoom: with
                                // game_stat 1 and state 2, the code falls through to a direct
                                // launch.
                                joinGameRoom(""+goods.roomid,2);
                            }
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server where a room lives and then launches it or explains why not. state 1 (invite
     * rows) adds a spectator prompt for started games, and state 2 (goods rows) does not. Both
     * outcomes are posted through DelayedTaskUtils and first dismiss the progress dialog shown
     * here.
     */
    private void joinGameRoom(String roomid, final int state) {
        activity.showProgressDialog("");
        // The progress dialog is shown before the request, and both callbacks dismiss it, so
        // success and failure each clear it.
        new GameRoomApi().getGameServerTwo(roomid, new NetCallback<GameServerResult, GetServerErrorResult>() {

            @Override
            public void onSuccess(final GameServerResult result) {
                DelayedTaskUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Once the progress dialog is dismissed, nothing more is shown if the
                        // activity is finishing, so no dialog opens on a closing screen.
                        if (activity != null) {
                            activity.dismissProgressDialog();
                            if (activity.isFinishing()) {
                                return;
                            }
                        }
                        // A null result or one that reports no success ends here silently, with
                        // only the progress dialog removed.
                        if (result != null && result.isSuccess()) {
                            // game_stat -1 shows an "ended" dialog and returns without launching.
                            if (result.roomInfo != null && result.roomInfo.game_stat == -1) {
                                dialog = DialogUtils.generateDialog(activity, "游戏已结束", "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The handler's dialog parameter hides the field, so
                                                // ChatAdapter.this.dialog is used to dismiss the
                                                // stored dialog.
                                                ChatAdapter.this.dialog.dismiss();
                                            }
                                        });
                                dialog.show();
                                return;
                            } else if (result.roomInfo != null && result.roomInfo.game_stat == 1) {
                                if (state==1){
                                    dialog = DialogUtils.generateDialog(activity, "游戏已开始\n你将以观众身份进入", "确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ChatAdapter.this.dialog.dismiss();
                                                    GameRoomActivity.launchFromResult(activity, result);
                                                }
                                            });
                                    dialog.show();
                                    return;
                                }
                            }
                            // Reached for any other game_stat, for a null roomInfo, or for a
                            // started game when state is not 1.
                            GameRoomActivity.launchFromResult(activity, result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final GetServerErrorResult errorResult) {
                DelayedTaskUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            activity.dismissProgressDialog();
                            if (activity.isFinishing()) {
                                return;
                            }
                        }
                        // A failure with no error object gets the generic "wrong room number or
                        // game over" dialog.
                        if (errorResult == null) {
                            dialog = DialogUtils.generateDialog(activity, "房间号错误或游戏已结束", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            ChatAdapter.this.dialog.dismiss();
                                        }
                                    });
                            dialog.show();

                        } else
                            if (errorResult.errorCode == 40325) {
                                dialog = new LessCreditDialog(activity);
                                ((LessCreditDialog) dialog).showMessage(errorResult.errorMessage);
                            } else if (errorResult.errorCode == 40324) {
                                if (errorResult.suspend_expire_time > 0) {
                                    dialog = new CountdownDialog(activity);
                                    ((CountdownDialog) dialog).startCountdown(errorResult.suspend_expire_time);
                                } else {
                                    ToastUtils.show(activity, TextUtils.isEmpty(errorResult.errorMessage) ? "由于你拒绝游戏次数过多，需要等待后再次进入匹配" : errorResult.errorMessage, Toast.LENGTH_SHORT);
                                }
                            } else {
                                // Any other error code gets the same generic dialog as a null
                                // error.
                                dialog = DialogUtils.generateDialog(activity, "房间号错误或游戏已结束", "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                ChatAdapter.this.dialog.dismiss();
                                            }
                                        });
                                dialog.show();
                            }

                    }
                });
            }
        });
    }

    /**
     * Show type 15: the current user's own game invitation, with a room-join tap, a game icon and
     * the send-failure layout.
     */
    private void bindInviteSend(ChatShowMsg chatMsg, RecyclerView.ViewHolder holder) {
        if (holder instanceof InviteSendHolder && chatMsg.mQdMsg != null) {
            InviteSendHolder inviteHolder = (InviteSendHolder) holder;
            AvatarLoader.loadAvatar(inviteHolder.avatarView, SessionManager.getCurrentUserInfo());

            try {
                JSONObject jsonObject = new JSONObject(chatMsg.mQdMsg.content);
                // The names are crossed: the local gameid holds the "gamename" key and, below,
                // gameName holds the "gameid" key.
                String gameid = jsonObject.optString("gamename");
                final String roomid = jsonObject.optString("roomid");
                // optString returns an empty string for missing keys, so
                // {"gamename":"X","roomid":"42"} shows 邀请你玩一局游戏（X）, a line break, then 房间号:42, and
                // an absent game name leaves the brackets empty.
                inviteHolder.titleText.setText("邀请你玩一局游戏（" + (TextUtils.isEmpty(gameid) ? "" : gameid) + "）" + "\n房间号:" + roomid);

                // The room id captured here is passed as text with state 1, so a started game
                // prompts for spectator entry first.
                inviteHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinGameRoom(roomid,1);
                    }
                });

                // The "gameid" value "1" to "4" chooses one of four icons; a missing or other
                // value falls back to the first icon.
                String gameName = jsonObject.optString("gameid");
                if (gameName.equals("1")){
                    inviteHolder.picView.setImageResource(R.drawable.edit_button_iconone_normal);
                }else if (gameName.equals("2")){
                    inviteHolder.picView.setImageResource(R.drawable.edit_button_icontwo_normal);
                }else if (gameName.equals("3")){
                    inviteHolder.picView.setImageResource(R.drawable.edit_button_iconthree_normal);
                }else if (gameName.equals("4")){
                    inviteHolder.picView.setImageResource(R.drawable.edit_button_iconfour_normal);
                }else {
                    inviteHolder.picView.setImageResource(R.drawable.edit_button_iconone_normal);
                }
            } catch (Exception e) {
                // A JSON failure is only printed; the status and failure views below are still
                // set.
                e.printStackTrace();
            }
            // Status icon and text are hidden on this row whatever the state.
            inviteHolder.statusText.setVisibility(View.GONE);
            inviteHolder.statusIcon.setVisibility(View.GONE);
            // stat 2 shows the failure layout; any other stat hides it.
            if (chatMsg.mQdMsg.stat == 2) {
                inviteHolder.failLayout.setVisibility(View.VISIBLE);
            } else {
                inviteHolder.failLayout.setVisibility(View.GONE);
            }
            // Shows or hides the current user's name depending on whether this is a group message.
            bindName(chatMsg, inviteHolder);
        }
    }

    /**
     * Show type 16: an invitation from another user, built like the sent version but with the
     * sender's avatar and name.
     */
    private void bindInviteRecv(ChatShowMsg chatMsg, RecyclerView.ViewHolder holder) {
        if (holder instanceof InviteHolder && chatMsg.mQdMsg != null) {
            InviteHolder inviteHolder = (InviteHolder) holder;
            final GroupMember member = memberMap.get(chatMsg.mQdMsg.jid);
            if (member != null) {
                if (ChatActivity.isChattableJid(member.jid)) {
                    AvatarLoader.loadAvatar(inviteHolder.avatarView, member);
                } else {
                    inviteHolder.avatarView.setImageResource(R.drawable.msg_icon_bigjudge);
                }
            } else {
                inviteHolder.avatarView.setImageResource(R.drawable.avatar_normal);
            }

            try {
                JSONObject jsonObject = new JSONObject(chatMsg.mQdMsg.content);
                String gameid = jsonObject.optString("gamename");
                final String roomid = jsonObject.optString("roomid");
                inviteHolder.titleText.setText("邀请你玩一局游戏（" + (TextUtils.isEmpty(gameid) ? "" : gameid) + "）" + "\n房间号:" + roomid);
                inviteHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinGameRoom(roomid,1);
                    }
                });
                String gameName = jsonObject.optString("gameid");
                if (gameName.equals("1")){
                    inviteHolder.picView.setImageResource(R.drawable.edit_button_iconone_normal);
                }else if (gameName.equals("2")){
                    inviteHolder.picView.setImageResource(R.drawable.edit_button_icontwo_normal);
                }else if (gameName.equals("3")){
                    inviteHolder.picView.setImageResource(R.drawable.edit_button_iconthree_normal);
                }else if (gameName.equals("4")){
                    inviteHolder.picView.setImageResource(R.drawable.edit_button_iconfour_normal);
                }else {
                    inviteHolder.picView.setImageResource(R.drawable.edit_button_iconone_normal);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sender names appear only in group chats; a missing member or an empty nickname falls
            // back to the raw jid.
            if (chatMsg.mQdMsg instanceof QdGroupMsg) {
                inviteHolder.nameText.setVisibility(View.VISIBLE);
                inviteHolder.nameText.setText(member == null || TextUtils.isEmpty(member.nickname) ? chatMsg.mQdMsg.jid : member.nickname);
            } else {
                inviteHolder.nameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Show type 11: the user's own comment on, or like of, a photo, with a thumbnail and either
     * the comment text or a fixed rose line.
     */
    private void bindPicCommentSend(ChatShowMsg chatMsg, RecyclerView.ViewHolder holder) {
        if (holder instanceof PicCommentSendHolder && chatMsg.mQdMsg != null) {
            PicCommentSendHolder sendHolder = (PicCommentSendHolder) holder;
            AvatarLoader.loadAvatar(sendHolder.avatarView, SessionManager.getCurrentUserInfo());
            try {
                Gson gson = new Gson();
                // The sent row reads reserve, while the received row reads content; a null parse
                // result throws on picComment.moment, and the catch below handles it.
                MomentMsgComment picComment = gson.fromJson(chatMsg.mQdMsg.reserve, MomentMsgComment.class);
                if (picComment.moment != null) {
                    if (!TextUtils.isEmpty(picComment.thumbPath)) {
                        ImageLoader.getInstance().displayImage("file://" + picComment.thumbPath, sendHolder.picView);
                    } else {
                        String targetUrl = TextUtils.isEmpty(picComment.moment.thumbnail) ? picComment.moment.res : picComment.moment.thumbnail;
                        String url = ImageUrlBuilder.buildUrl(targetUrl, "moment");
                        ImageLoader.getInstance().displayImage(url, sendHolder.picView);
                    }
                }

                // Type 100131002 shows the comment with emoji spans and tappable URLs in the
                // current text color; any other type shows the fixed "great photo, sending you a
                // rose" text.
                if (chatMsg.mQdMsg.msgtype == 100131002) {
                    setEmojiText(activity, sendHolder.commentText, picComment.comment);
                    UrlTouchHandler msTouchHanlerr = new UrlTouchHandler(activity, new UrlTouchHandler.OnUrlClickListener() {
                        @Override
                        public void onUrlClick(String url) {
                            WebViewActivity.open(activity, url);
                        }
                    }, sendHolder.commentText.getCurrentTextColor());
                    sendHolder.commentText.setMovementMethod(msTouchHanlerr);
                } else {
                    sendHolder.commentText.setText("这张照片真赞，给你送1朵玫瑰");
                }
            } catch (Exception e) {
                // Parse failures are printed and logged under the ChatAdapter tag, leaving picture
                // and text as the holder had them.
                e.printStackTrace();
                Logger.logError("ChatAdapter", "解析照片评论／赞失败：" + e.getMessage());
            }
            // Status views are hidden; stat 2 alone decides the failure layout just below.
            sendHolder.statusText.setVisibility(View.GONE);
            sendHolder.statusIcon.setVisibility(View.GONE);

            if (chatMsg.mQdMsg.stat == 2) {
                sendHolder.failLayout.setVisibility(View.VISIBLE);
            } else {
                sendHolder.failLayout.setVisibility(View.GONE);
            }

            // Tapping the fail layout hands the message back to the activity's resendMessage. The
            // cast requires the hosting activity to be a BaseChatActivity; the same applies to
            // every sent-row fail layout.
            sendHolder.failLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseChatActivity) activity).resendMessage(chatMsg.mQdMsg);
                }
            });

            // Opens the current user's own profile, passing the cached user info and the session
            // jid.
            sendHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, SessionManager.getCurrentUserInfo(), SessionManager.getCurrentUser().jid);
                }
            });

            sendHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Reports the row and its ChatShowMsg to the listener and returns false, so the long
            // click is not marked as consumed.
            sendHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });
            // Sender name handling is shared with the other sent rows.
            bindName(chatMsg, sendHolder);
        }
    }

    /**
     * Show type 12: a photo comment or like from another user, read from the message content.
     */
    private void bindPicCommentRecv(ChatShowMsg chatMsg, RecyclerView.ViewHolder holder) {
        if (holder instanceof PicCommentHolder && chatMsg.mQdMsg != null) {
            PicCommentHolder picHolder = (PicCommentHolder) holder;
            final GroupMember member = memberMap.get(chatMsg.mQdMsg.jid);
            if (member != null) {
                if (ChatActivity.isChattableJid(member.jid)) {
                    AvatarLoader.loadAvatar(picHolder.avatarView, member);
                } else {
                    picHolder.avatarView.setImageResource(R.drawable.msg_icon_bigjudge);
                }
            } else {
                picHolder.avatarView.setImageResource(R.drawable.avatar_normal);
            }
            // Tapping the avatar does nothing when the sender is not in the member map.
            picHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (member != null) {
                        ProfileActivity.start(activity, null, member.jid);
                    }
                }
            });

            try {
                Gson gson = new Gson();
                // Parses content, not reserve as the sent version does; the thumbnail and text
                // rules are the same.
                MomentMsgComment picComment = gson.fromJson(chatMsg.mQdMsg.content, MomentMsgComment.class);
                if (picComment.moment != null) {
                    if (!TextUtils.isEmpty(picComment.thumbPath)) {
                        ImageLoader.getInstance().displayImage("file://" + picComment.thumbPath, picHolder.picView);
                    } else {
                        String targetUrl = TextUtils.isEmpty(picComment.moment.thumbnail) ?
                                picComment.moment.res : picComment.moment.thumbnail;
                        String url = ImageUrlBuilder.buildUrl(targetUrl, "moment");
                        ImageLoader.getInstance().displayImage(url, picHolder.picView);
                    }
                }

                // Same split as the sent row: 100131002 gives emoji text with link handling, and
                // other types give the fixed rose line.
                if (chatMsg.mQdMsg.msgtype == 100131002) {
                    setEmojiText(activity, picHolder.commentText, picComment.comment);
                    UrlTouchHandler msTouchHanlerr = new UrlTouchHandler(activity, new UrlTouchHandler.OnUrlClickListener() {
                        @Override
                        public void onUrlClick(String url) {
                            WebViewActivity.open(activity, url);
                        }
                    }, picHolder.commentText.getCurrentTextColor());
                    picHolder.commentText.setMovementMethod(msTouchHanlerr);
                } else {
                    picHolder.commentText.setText("这张照片真赞，给你送1朵玫瑰");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("ChatAdapter", "解析照片评论／赞失败：" + e.getMessage());
            }

            // Name shown only in group chats, falling back to the jid.
            if (chatMsg.mQdMsg instanceof QdGroupMsg) {
                picHolder.nameText.setVisibility(View.VISIBLE);
                picHolder.nameText.setText(member == null || TextUtils.isEmpty(member.nickname) ? chatMsg.mQdMsg.jid : member.nickname);
            } else {
                picHolder.nameText.setVisibility(View.GONE);
            }

            picHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Long presses on the content area go to the listener; the row itself is passed as the
            // holder.
            picHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Show type 13: a gift the user sent, with quantity, gift name, icon and charm change.
     */
    private void bindGiftSend(ChatShowMsg chatMsg, final RecyclerView.ViewHolder holder) {
        if (holder instanceof GiftSendHolder && chatMsg.mQdMsg != null) {
            GiftSendHolder giftHolder = (GiftSendHolder) holder;
            AvatarLoader.loadAvatar(giftHolder.avatarView, SessionManager.getCurrentUserInfo());

            try {
                Gson gson = new Gson();
                // Example: number 3, a gift named Rose and increase_charm 5 give "送你3个Rose" and
                // "魅力值 + 5"; a null wrapper or gift throws and falls back below.
                GiftWrapper wrapper = gson.fromJson(chatMsg.mQdMsg.content, GiftWrapper.class);
                giftHolder.giftText.setText("送你" + wrapper.number + "个" + wrapper.gift.name);
                AvatarLoader.loadImage(giftHolder.giftIcon, wrapper.gift.icon);
                int charm = wrapper.increase_charm;
                // Sign is split so that -5 shows as "魅力值 - 5" rather than a plus sign followed by
                // a negative number.
                if (charm >= 0) {
                    giftHolder.charmText.setText("魅力值 + " + charm);
                } else {
                    giftHolder.charmText.setText("魅力值 - " + (-charm));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any parse or null error the text becomes the generic "sending you a gift",
                // and the icon and charm text stay unchanged.
                giftHolder.giftText.setText("送你一份礼物");
            }
            // Status views hidden; stat 2 shows the failure layout, whose tap resends.
            giftHolder.statusText.setVisibility(View.GONE);
            giftHolder.statusIcon.setVisibility(View.GONE);
            if (chatMsg.mQdMsg.stat == 2) {
                giftHolder.failLayout.setVisibility(View.VISIBLE);
            } else {
                giftHolder.failLayout.setVisibility(View.GONE);
            }
            giftHolder.failLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseChatActivity) activity).resendMessage(chatMsg.mQdMsg);
                }
            });
            // Own avatar opens the current user's profile.
            giftHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, SessionManager.getCurrentUserInfo(), SessionManager.getCurrentUser().jid);
                }
            });

            // Long press on the gift bubble reports the row and returns false.
            giftHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });
            // Group rows show the current user's name through bindName.
            bindName(chatMsg, giftHolder);
        }
    }

    /**
     * Show type 14: a gift received from another user.
     */
    private void bindGiftRecv(ChatShowMsg chatMsg, RecyclerView.ViewHolder holder) {
        if (holder instanceof GiftHolder && chatMsg.mQdMsg != null) {
            GiftHolder giftHolder = (GiftHolder) holder;
            final GroupMember member = memberMap.get(chatMsg.mQdMsg.jid);
            if (member != null) {
                if (ChatActivity.isChattableJid(member.jid)) {
                    AvatarLoader.loadAvatar(giftHolder.avatarView, member);
                } else {
                    giftHolder.avatarView.setImageResource(R.drawable.msg_icon_bigjudge);
                }
                // The listener is set only for a known member and cleared otherwise, so a recycled
                // holder cannot open the previous sender's profile.
                giftHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileActivity.start(activity, null, member.jid);
                    }
                });
            } else {
                giftHolder.avatarView.setImageResource(R.drawable.avatar_normal);
                giftHolder.avatarView.setOnClickListener(null);
            }
            if (chatMsg.mQdMsg instanceof QdGroupMsg) {
                giftHolder.nameText.setVisibility(View.VISIBLE);
                // Uses member.getName() for the label, where other received rows read nickname
                // directly; the jid is the fallback.
                giftHolder.nameText.setText(member == null || TextUtils.isEmpty(member.getName()) ? chatMsg.mQdMsg.jid : member.getName());
            } else {
                giftHolder.nameText.setVisibility(View.GONE);
            }

            Gson gson = new Gson();
            try {
                // Same gift and charm text as the sent row, including the generic fallback on
                // failure.
                GiftWrapper wrapper = gson.fromJson(chatMsg.mQdMsg.content, GiftWrapper.class);
                giftHolder.giftText.setText("送你" + wrapper.number + "个" + wrapper.gift.name);
                AvatarLoader.loadImage(giftHolder.giftIcon, wrapper.gift.icon);
                int charm = wrapper.increase_charm;
                if (charm >= 0) {
                    giftHolder.charmText.setText("魅力值 + "+ charm);
                } else {
                    giftHolder.charmText.setText("魅力值 - "+ (-charm));
                }
            } catch (Exception e) {
                e.printStackTrace();
                giftHolder.giftText.setText("送你一份礼物");
            }
            giftHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Show type 9: the user's own voice message, whose look follows mPlayState and whose taps
     * start or stop playback.
     */
    private void bindAudioSend(final ChatShowMsg chatMsg, final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AudioSendHolder && chatMsg.mQdMsg != null) {
            AudioSendHolder audioHolder = (AudioSendHolder) holder;
            AvatarLoader.loadAvatar(audioHolder.avatarView, SessionManager.getCurrentUserInfo());
            // The duration is shown with a '' suffix, so 7 is drawn as 7''.
            final AudioContent audio = AudioContent.parse(chatMsg.mQdMsg.content);
            audioHolder.durationText.setText(audio.duration + "''");
            // State 0 shows the play button; any other value shows the playing icon and starts its
            // animation, which requires that icon's drawable to be an AnimationDrawable.
            if (chatMsg.mPlayState == 0) {
                audioHolder.playButton.setVisibility(View.VISIBLE);
                audioHolder.playingIcon.setVisibility(View.GONE);

            } else {
                audioHolder.playButton.setVisibility(View.GONE);
                audioHolder.playingIcon.setVisibility(View.VISIBLE);
                ((AnimationDrawable) (audioHolder.playingIcon.getDrawable())).start();
            }

            audioHolder.statusText.setVisibility(View.GONE);
            audioHolder.statusIcon.setVisibility(View.GONE);
            // stat 2 shows the failure layout, whose tap resends through the host activity.
            if (chatMsg.mQdMsg.stat == 2) {
                audioHolder.failLayout.setVisibility(View.VISIBLE);
            } else {
                audioHolder.failLayout.setVisibility(View.GONE);
            }
            audioHolder.failLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseChatActivity) activity).resendMessage(chatMsg.mQdMsg);
                }
            });

            audioHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, SessionManager.getCurrentUserInfo(), SessionManager.getCurrentUser().jid);
                }
            });

            // Both the bubble and the play button call playAudio with the position captured at
            // this bind.
            audioHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(audio, chatMsg, position);

                }
            });

            audioHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });
            // Bubble background comes from the current user's message_box setting.
            UserInfo.sendChatBg(audioHolder.contentLayout, SessionManager.getCurrentUserInfo().message_box);

            audioHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(audio, chatMsg, position);
                }
            });

            // Stopping resets the state and rebinds the row by itself, before any callback from
            // the player arrives.
            audioHolder.playingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance().stop();
                    chatMsg.mPlayState = 0;
                    notifyItemChanged(position);
                }
            });
            // Group rows show the current user's name.
            bindName(chatMsg, audioHolder);
        }
    }

    /**
     * Starts playback of the parsed file path, then marks the message as playing and rebinds its
     * row. Completion, stop and error reset mPlayState to 0 and rebind the same captured position.
     */
    private void playAudio(AudioContent audio, final ChatShowMsg chatMsg, final int position) {
        AudioPlayer.getInstance().play(audio.path, new AudioPlayer.PlayListener() {
            @Override
            public void onComplete() {
                // Completion, stop and error are handled the same way, so the row always returns
                // to the play button after playback ends.
                chatMsg.mPlayState = 0;
                notifyItemChanged(position);
            }

            @Override
            public void onStop() {
                chatMsg.mPlayState = 0;
                notifyItemChanged(position);
            }

            @Override
            public void onError() {
                chatMsg.mPlayState = 0;
                notifyItemChanged(position);
            }
        });
        // Set after the player is given the path; this rebind switches the row to the animated
        // playing icon.
        chatMsg.mPlayState = 1;
        notifyItemChanged(position);
    }

    /**
     * Show type 10: a received voice message with the sender's avatar, name and bubble background.
     */
    private void bindAudioRecv(final ChatShowMsg chatMsg, final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AudioHolder && chatMsg.mQdMsg != null) {
            AudioHolder audioHolder = (AudioHolder) holder;
            final GroupMember member = memberMap.get(chatMsg.mQdMsg.jid);
            if (member != null) {
                if (ChatActivity.isChattableJid(member.jid)) {
                    AvatarLoader.loadAvatar(audioHolder.avatarView, member);
                } else {
                    audioHolder.avatarView.setImageResource(R.drawable.msg_icon_bigjudge);
                }
            } else {
                audioHolder.avatarView.setImageResource(R.drawable.avatar_normal);
            }
            // Tapping the avatar does nothing when the sender is not in the member map.
            audioHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (member != null) {
                        ProfileActivity.start(activity, null, member.jid);
                    }
                }
            });
            // Bubble background is applied only for a known member; otherwise the layout's
            // background stays as it is.
            if (member != null) {
                UserInfo.sendChatBg(audioHolder.contentLayout, member.message_box);
            }
            if (chatMsg.mQdMsg instanceof QdGroupMsg) {
                audioHolder.nameText.setVisibility(View.VISIBLE);
                audioHolder.nameText.setText(member == null || TextUtils.isEmpty(member.nickname) ? chatMsg.mQdMsg.jid : member.nickname);
            } else {
                audioHolder.nameText.setVisibility(View.GONE);
            }
            // Duration and play state follow the same rules as the sent voice row.
            final AudioContent audio = AudioContent.parse(chatMsg.mQdMsg.content);
            audioHolder.durationText.setText(audio.duration + "''");
            if (chatMsg.mPlayState == 0) {
                audioHolder.playButton.setVisibility(View.VISIBLE);
                audioHolder.playingIcon.setVisibility(View.GONE);

            } else {
                audioHolder.playButton.setVisibility(View.GONE);
                audioHolder.playingIcon.setVisibility(View.VISIBLE);
                ((AnimationDrawable) (audioHolder.playingIcon.getDrawable())).start();
            }
            audioHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(audio, chatMsg, position);
                }
            });
            audioHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });

            audioHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(audio, chatMsg, position);
                }
            });

            // Stops the shared player and resets this row, as in the sent version.
            audioHolder.playingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance().stop();
                    chatMsg.mPlayState = 0;
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Show type 5: the user's own image; unlike most binders it has no null check, so mQdMsg must
     * not be null.
     */
    private void bindImgSend(final ChatShowMsg chatMsg, final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImgSendHolder) {
            ImgSendHolder imgHolder = (ImgSendHolder) holder;
            AvatarLoader.loadAvatar(imgHolder.avatarView, SessionManager.getCurrentUserInfo());
            ImageContent mediaInfo = ImageContent.parse(chatMsg.mQdMsg.content);
            if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.thumbPath)) {
                ImageLoader.getInstance().displayImage("file://" + mediaInfo.thumbPath, imgHolder.imgView);
            }

            // Opens the full-screen pager on all image messages, starting at this one.
            imgHolder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImagePager(position);
                }
            });
            imgHolder.imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });
            imgHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, SessionManager.getCurrentUserInfo(), SessionManager.getCurrentUser().jid);
                }
            });

            // The failure layout appears only for one-to-one messages with stat 2; group image
            // rows never show it, and the status views are hidden in every branch.
            if (chatMsg.mQdMsg instanceof QdOneMsg) {
                if (chatMsg.mQdMsg.stat == 2) {
                    imgHolder.failLayout.setVisibility(View.VISIBLE);
                    imgHolder.statusIcon.setVisibility(View.GONE);
                    imgHolder.statusText.setVisibility(View.GONE);
                } else {
                    imgHolder.failLayout.setVisibility(View.GONE);
                    imgHolder.statusIcon.setVisibility(View.GONE);
                    imgHolder.statusText.setVisibility(View.GONE);
                }
            } else {
                imgHolder.failLayout.setVisibility(View.GONE);
                imgHolder.statusIcon.setVisibility(View.GONE);
                imgHolder.statusText.setVisibility(View.GONE);
            }

            imgHolder.failLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseChatActivity) activity).resendMessage(chatMsg.mQdMsg);
                }
            });
            // Adds the current user's name in group chats.
            bindName(chatMsg, imgHolder);
        }
    }

    /**
     * Show type 6: a received image; the member lookup runs before the holder cast, so mQdMsg must
     * not be null here.
     */
    private void bindImgRecv(final ChatShowMsg chatMsg, final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImgHolder) {
            final GroupMember member = memberMap.get(chatMsg.mQdMsg.jid);
            ImgHolder imgHolder = (ImgHolder) holder;
            if (member != null) {
                if (ChatActivity.isChattableJid(member.jid)) {
                    AvatarLoader.loadAvatar(imgHolder.avatarView, member);
                } else {
                    imgHolder.avatarView.setImageResource(R.drawable.msg_icon_bigjudge);
                }
                // Profile tap is set for known senders and cleared otherwise, so recycled rows do
                // not keep stale targets.
                imgHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileActivity.start(activity, null, member.jid);
                    }
                });
            } else {
                imgHolder.avatarView.setImageResource(R.drawable.avatar_normal);
                imgHolder.avatarView.setOnClickListener(null);
            }

            if (chatMsg.mQdMsg instanceof QdGroupMsg) {
                imgHolder.nameText.setVisibility(View.VISIBLE);
                imgHolder.nameText.setText(member == null || TextUtils.isEmpty(member.nickname) ? chatMsg.mQdMsg.jid : member.nickname);
            } else {
                imgHolder.nameText.setVisibility(View.GONE);
            }
            // Same local-thumbnail rule as the sent image row.
            ImageContent mediaInfo = ImageContent.parse(chatMsg.mQdMsg.content);
            if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.thumbPath)) {
                ImageLoader.getInstance().displayImage("file://" + mediaInfo.thumbPath, imgHolder.imgView);
            }
            imgHolder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImagePager(position);
                }
            });
            imgHolder.imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Collects every image message in the list into preview pages and opens the previewer at the
     * tapped one. Example: for rows [text, image row 5, text, image row 9], tapping image row 9
     * gives two pages and position 1.
     */
    private void showImagePager(int position) {
        ChatShowMsg chatShowMsg = msgList.get(position);
        // Rows without a stored message, such as time tips, cannot be previewed.
        if (chatShowMsg.mQdMsg == null) {
            return;
        }
        // Only msgtype 10002 and 20002 count as images, both for the tapped row and for the
        // collected list.
        if (chatShowMsg.mQdMsg.msgtype == 10002
                || chatShowMsg.mQdMsg.msgtype == 20002) {
            ArrayList<FinalPage> list = new ArrayList<FinalPage>();
            int cPos = 0;
            int idx = 0;
            for (ChatShowMsg msg : msgList) {
                if (msg.mQdMsg != null
                        && (msg.mQdMsg.msgtype == 10002
                        || msg.mQdMsg.msgtype == 20002)) {
                    // Matches by rowid, so a different ChatShowMsg object with the same stored row
                    // is still found.
                    if (chatShowMsg.mQdMsg.rowid == msg.mQdMsg.rowid) {
                        cPos = idx;
                    }
                    list.add(toFinalPage(msg.mQdMsg));
                    idx++;
                }
            }
            // The tapped message passes the same filter, so the list holds at least that page
            // whenever this line is reached.
            if (list.size() != 0) {
                Intent intent = new Intent(activity, ImagePreviewActivity.class);
                // Pages, start index and from = 1 are the extras ImagePreviewActivity receives.
                intent.putParcelableArrayListExtra("images", list);
                intent.putExtra("position", cPos);
                intent.putExtra("from", 1);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        }
    }


    /**
     * Converts one stored image message into a preview page, taking the flags from reserve and the
     * URLs and comments from content.
     */
    private FinalPage toFinalPage(QdBaseMsg msg) {
        FinalPage page = new FinalPage();
        // The thumbnail and private flags come from reserve, not from the image content.
        PhotoExtra photoExt = new PhotoExtra(msg.reserve);
        page.setJid(msg.jid);
        page.setIsMySelf(msg.direct == 0 ? 0 : 1);  //0:接收，其他表我的消息
        page.setMsgRid(msg.rowid);
        // mailType 0 for msgtype 10002 and 1 for anything else, which means 20002 for the messages
        // this receives.
        page.setMailType(msg.msgtype == 10002 ? 0 : 1);
        // Read-and-destroy is always off for pages built here.
        page.setReadDestory(0);
        page.setIsThum(photoExt.isThumb ? 1 : 0);  //0:显示原图，1:显示缩略图
        page.setIsPrivate(photoExt.isPrivate ? 1 : 0); //私密属性 0：不私密 1:私密
        // Original URL and thumbnail path both come from the parsed image content.
        ImageContent mediaInfo = ImageContent.parse(msg.content);
        page.setUrl(mediaInfo.url);
        page.setThumbUrl(mediaInfo.thumbPath);

        // Comments are kept as their JSON text, and isComment marks whether any were present.
        JSONArray array = mediaInfo.comments;
        if (array != null) {
            page.setJsonStr(array.toString());
            page.setIsComment(1);
        } else {
            page.setIsComment(0);
        }
        page.setMode(0);
        return page;
    }

    /**
     * Show type 3: the user's own text, with fixed texts for friend requests and room invites,
     * emoji text otherwise, and link handling.
     */
    private void bindTxtSend(ChatShowMsg chatMsg, RecyclerView.ViewHolder holder) {
        if (holder instanceof TxtSendHolder) {
            TxtSendHolder txtHolder = (TxtSendHolder) holder;
            AvatarLoader.loadAvatar(txtHolder.avatarView, SessionManager.getCurrentUserInfo());
            // 10007 and 10008 show fixed friend-request texts whatever the content; 100131004
            // shows a room invitation built from the JSON roomid.
            if (chatMsg.mQdMsg.msgtype == 10007) {
                txtHolder.textView.setText("你好，能加一下好友吗？");
            } else if (chatMsg.mQdMsg.msgtype == 10008) {
                txtHolder.textView.setText("我已经通过了你的好友请求");
            } else if (chatMsg.mQdMsg.msgtype == 100131004) {
                try {
                    JSONObject jsonObject = new JSONObject(chatMsg.mQdMsg.content);
                    final String roomid = jsonObject.optString("roomid");
                    // Room id 123 gives "我在123房间，来一起玩吧！点击进入"; a JSON error leaves the previous
                    // text in place.
                    txtHolder.textView.setText("我在" + roomid + "房间，来一起玩吧！点击进入");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                setEmojiText(activity, txtHolder.textView, chatMsg.mQdMsg.content);
            }
            // Bubble background follows the current user's message_box setting.
            UserInfo.sendChatBg(txtHolder.textView, SessionManager.getCurrentUserInfo().message_box);
            UrlTouchHandler msTouchHanlerr = new UrlTouchHandler(activity, new UrlTouchHandler.OnUrlClickListener() {
                @Override
                public void onUrlClick(String url) {
                    // The display parameters are added with & when the URL already has a query and
                    // with ? otherwise, so a URL with no query string gets ?navbgcolor=1b1b20 and
                    // the rest.
                    if (url.contains("?")) {
                        url = url + "&navbgcolor=1b1b20&bgcolor=1b1b20&navtxtcolor=ffffff&notitle=1&nostatusbar=0";
                    } else {
                        url = url + "?navbgcolor=1b1b20&bgcolor=1b1b20&navtxtcolor=ffffff&notitle=1&nostatusbar=0";
                    }
                    Logger.log("ChatAdapter", "full_url:" + url);
                    WebViewActivity.open(activity, url);
                }
            }, txtHolder.textView.getCurrentTextColor());
            // The URL touch handler is used as the movement method, so link taps reach onUrlClick.
            txtHolder.textView.setMovementMethod(msTouchHanlerr);

            // Only room invitations react to a plain tap; an empty or non-numeric roomid makes
            // Long.parseLong throw, and the catch ignores the tap.
            txtHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatMsg.mQdMsg.msgtype == 100131004) {
                        try {
                            JSONObject jsonObject = new JSONObject(chatMsg.mQdMsg.content);
                            final String roomid = jsonObject.optString("roomid");
                            GameRoomActivity.launchByRoomId(activity, Long.parseLong(roomid));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Long press on the text reports the row and returns false.
            txtHolder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });

            // Same failure rule as sent images: only one-to-one messages with stat 2 show the
            // failure layout.
            if (chatMsg.mQdMsg instanceof QdOneMsg) {
                if (chatMsg.mQdMsg.stat == 2) {
                    txtHolder.failLayout.setVisibility(View.VISIBLE);
                    txtHolder.statusIcon.setVisibility(View.GONE);
                    txtHolder.statusText.setVisibility(View.GONE);
                } else {
                    txtHolder.failLayout.setVisibility(View.GONE);
                    txtHolder.statusIcon.setVisibility(View.GONE);
                    txtHolder.statusText.setVisibility(View.GONE);
                }
            } else {
                txtHolder.failLayout.setVisibility(View.GONE);
                txtHolder.statusIcon.setVisibility(View.GONE);
                txtHolder.statusText.setVisibility(View.GONE);
            }

            txtHolder.failLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseChatActivity) activity).resendMessage(chatMsg.mQdMsg);
                }
            });

            // Own avatar opens the current user's profile.
            txtHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, SessionManager.getCurrentUserInfo(), SessionManager.getCurrentUser().jid);
                }
            });
            // Group rows show the current user's name.
            bindName(chatMsg, txtHolder);
        }
    }

    /**
     * Show type 4: received text, covering friend requests, room invitations, goods notices and
     * plain emoji text, with sender details from the member map.
     */
    private void bindTxtRecv(final ChatShowMsg chatMsg, RecyclerView.ViewHolder holder) {
        if (holder instanceof TxtHolder) {
            TxtHolder txtHolder = (TxtHolder) holder;
            final GroupMember member = memberMap.get(chatMsg.mQdMsg.jid);

            if (member != null) {
                if (ChatActivity.isChattableJid(member.jid)) {
                    AvatarLoader.loadAvatar(txtHolder.avatarView, member);
                } else {
                    txtHolder.avatarView.setImageResource(R.drawable.msg_icon_bigjudge);
                }
                // Profile tap is set for known senders and cleared otherwise.
                txtHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileActivity.start(activity, null, member.jid);
                    }
                });
            } else {
                txtHolder.avatarView.setImageResource(R.drawable.avatar_normal);
                txtHolder.avatarView.setOnClickListener(null);
            }
            if (chatMsg.mQdMsg instanceof QdGroupMsg) {
                txtHolder.nameText.setVisibility(View.VISIBLE);
                txtHolder.nameText.setText(member == null || TextUtils.isEmpty(member.nickname) ? chatMsg.mQdMsg.jid : member.nickname);
            } else {
                txtHolder.nameText.setVisibility(View.GONE);
            }
            // The accept text differs slightly from the sent row's wording.
            if (chatMsg.mQdMsg.msgtype == 10007) {
                txtHolder.textView.setText("你好，能加一下好友吗？");
            } else if (chatMsg.mQdMsg.msgtype == 10008) {
                txtHolder.textView.setText("我已通过了你的好友请求");
            } else if (chatMsg.mQdMsg.msgtype == 100131004) {
                try {
                    JSONObject jsonObject = new JSONObject(chatMsg.mQdMsg.content);
                    final String roomid = jsonObject.optString("roomid");
                    String txt = "我在" + roomid + "房间，来一起玩吧！点击进入";
                    SpannableString spannableString = new SpannableString(txt);
                    // Colors the last four characters, the trailing "点击进入" (tap to enter), in the
                    // accent color.
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_fd4c67)), txt.length() - 4, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtHolder.textView.setText(spannableString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (chatMsg.mQdMsg.msgtype >= 100132000 && chatMsg.mQdMsg.msgtype < 100135000) {
                Gson gson = new Gson();
                String content = chatMsg.mQdMsg.content;
                try {
                    GoodsMsg goods = gson.fromJson(content, GoodsMsg.class);
                    if (goods != null) {
                        // For 100132006 and 100132007 the urlkey is appended and colored; content
                        // "abc" with urlkey "xy" gives text of length 5 with characters 3 to 5
                        // colored.
                        if (chatMsg.mQdMsg.msgtype == 100132006 || chatMsg.mQdMsg.msgtype == 100132007) {
                            String txt = goods.content+goods.urlkey;
                            SpannableString spannableString = new SpannableString(txt);
                            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_fd4c67)),goods.content.length(), txt.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            txtHolder.textView.setText(spannableString);
                        } else {
                            // Other goods types show only the content; a null parse leaves the
                            // text unchanged.
                            String txt = goods.content;
                            txtHolder.textView.setText(txt);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                setEmojiText(activity, txtHolder.textView, chatMsg.mQdMsg.content);
            }
            // Same link rewrite as the sent row: display parameters added with ? or &, then opened
            // in the web view.
            UrlTouchHandler msTouchHanlerr = new UrlTouchHandler(activity, new UrlTouchHandler.OnUrlClickListener() {
                @Override
                public void onUrlClick(String url) {
                    if (url.contains("?")) {
                        url = url + "&navbgcolor=1b1b20&bgcolor=1b1b20&navtxtcolor=ffffff&notitle=1&nostatusbar=0";
                    } else {
                        url = url + "?navbgcolor=1b1b20&bgcolor=1b1b20&navtxtcolor=ffffff&notitle=1&nostatusbar=0";
                    }
                    Logger.log("ChatAdapter", "full_url:" + url);
                    WebViewActivity.open(activity, url);
                }
            }, txtHolder.textView.getCurrentTextColor());
            txtHolder.textView.setMovementMethod(msTouchHanlerr);
            txtHolder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });

            // A tap launches the room for room invitations and opens goodsMsg.url for the two
            // linked goods types; other types ignore it.
            txtHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatMsg.mQdMsg.msgtype == 100131004) {
                        try {
                            JSONObject jsonObject = new JSONObject(chatMsg.mQdMsg.content);
                            final String roomid = jsonObject.optString("roomid");
                            GameRoomActivity.launchByRoomId(activity, Long.parseLong(roomid));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (chatMsg.mQdMsg.msgtype == 100132006 || chatMsg.mQdMsg.msgtype == 100132007){
                        try {
                            Gson gson = new Gson();
                            GoodsMsg goodsMsg = gson.fromJson(chatMsg.mQdMsg.content, GoodsMsg.class);
                            if (goodsMsg != null) {
                                WebViewActivity.open(activity, goodsMsg.url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Received bubble background uses the sender's message_box and is skipped for unknown
            // senders.
            if (member != null) {
                UserInfo.recChatBg(txtHolder.textView, member.message_box);
            }
        }
    }

    /**
     * Replaces emoji codes in content with image spans sized to the view's current text size; an
     * empty or null result clears the text.
     */
    public static void setEmojiText(Context context, TextView txtView, String content) {
        float fontHeight = txtView.getTextSize();
        CharSequence emojiText = EmojiHelper.getInstance(context).getEmojiSpan(content, fontHeight);
        if (!TextUtils.isEmpty(emojiText)) {
            SpannableString spannable = new SpannableString(emojiText);
            txtView.setText(spannable);
        } else {
            txtView.setText("");
        }
    }

    /**
     * Show type 2: a product card built from a WareInfoWrap, with the close icon always hidden.
     */
    private void bindShopCard(ChatShowMsg chatMsg, RecyclerView.ViewHolder holder) {
        if (holder instanceof GoodsHolder) {
            GoodsHolder goodsHolder = (GoodsHolder) holder;
            goodsHolder.closeIcon.setVisibility(View.GONE);
            try {
                Gson gson = new Gson();
                // A null wrapper or shop throws, and the catch below logs it, leaving the card as
                // the holder had it.
                WareInfoWrap wareInfoWrap = gson.fromJson(chatMsg.mQdMsg.content, WareInfoWrap.class);
                WareInfo shop = wareInfoWrap.shop;
                String url = ImageUrlBuilder.buildUrl(shop.thumbnail, "moment");
                ImageLoader.getInstance().displayImage(url, goodsHolder.goodsIcon);
                // Title and intro are joined with one space.
                goodsHolder.goodsText.setText(shop.title + " " + shop.intro);
                // Start price shown through String.valueOf, with no currency formatting.
                goodsHolder.moneyText.setText(String.valueOf(shop.set_start_price));
                goodsHolder.goodsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Logged under the ChatAdapter tag as a goods parse failure.
                Logger.logError("ChatAdapter", "解析商品失败：" + e.getMessage());
            }
            // Set outside the try, so the card still reports long presses when parsing failed.
            goodsHolder.goodsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onMessageLongClick(holder, chatMsg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Show type 1: a time separator whose text is mTime formatted by TimeFormatter; it needs no
     * stored message.
     */
    private void bindTimeTip(ChatShowMsg chatMsg, RecyclerView.ViewHolder holder) {
        if (holder instanceof SysTipHolder) {
            ((SysTipHolder) holder).tipText.setText(TimeFormatter.formatTime(activity, chatMsg.mTime));
        }
    }

    /**
     * Counts every row, including time tips, in the caller's list.
     */
    @Override
    public int getItemCount() {
        return msgList.size();
    }

    /**
     * Returns mShowType unchanged, so the stored value must be one of the types onCreateViewHolder
     * handles.
     */
    @Override
    public int getItemViewType(int position) {
        ChatShowMsg msg = msgList.get(position);
        return msg.mShowType;
    }

    /**
     * Label for the current user's own rows. In group chats it uses the group nickname, then the
     * user's member nickname, then the session username, then the profile nickname; non-group rows
     * hide it.
     */
    private void bindName(ChatShowMsg chatMessage, BaseMsgHolder holder) {
        if (chatMessage.mQdMsg instanceof QdGroupMsg) {
            holder.nameText.setVisibility(View.VISIBLE);
            if (group != null && !TextUtils.isEmpty(group.nickname)) {
                holder.nameText.setText(group.nickname);
            } else {
                // Looks up the current user's own member entry by session jid; an entry with an
                // empty nickname falls back to the username.
                GroupMember member = memberMap.get(SessionManager.getCurrentUser().jid);
                if (member != null) {
                    holder.nameText.setText(TextUtils.isEmpty(member.nickname) ? SessionManager.getCurrentUser().username : member.nickname);
                } else {
                    holder.nameText.setText(SessionManager.getCurrentUserInfo().nickname);
                }
            }
        } else {
            holder.nameText.setVisibility(View.GONE);
        }
    }


    /**
     * Received text row; TxtSendHolder extends it, so both share the content text view.
     */
    public class TxtHolder extends BaseMsgHolder {
        public TextView textView;

        public TxtHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_txt_content);
        }
    }

    /**
     * Sent variants add the status icon, status text and failure layout, found by the same three
     * ids.
     */
    class TxtSendHolder extends TxtHolder {
        public ImageView statusIcon;
        public TextView statusText;
        public View failLayout;

        public TxtSendHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
        }
    }

    /**
     * Invitation row with the sent-only status and failure views.
     */
    class InviteSendHolder extends InviteHolder {
        ImageView statusIcon;
        TextView statusText;
        View failLayout;

        public InviteSendHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
        }
    }


    /**
     * Image row with the image view and its frame view.
     */
    class ImgHolder extends BaseMsgHolder {
        ImageView imgView;
        View frameView;

        public ImgHolder(View itemView) {
            super(itemView);
            imgView = (ImageView) itemView.findViewById(R.id.iv_img_content);
            frameView = itemView.findViewById(R.id.iv_img_frame);
        }

    }

    /**
     * Photo comment row: comment text, picture and the clickable content area.
     */
    class PicCommentHolder extends BaseMsgHolder {
        TextView commentText;
        ImageView picView;
        View contentLayout;

        public PicCommentHolder(View itemView) {
            super(itemView);
            commentText = (TextView) itemView.findViewById(R.id.tv_pic_content);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            contentLayout = itemView.findViewById(R.id.layout_content);
        }
    }

    /**
     * Sent photo comment row with status and failure views.
     */
    class PicCommentSendHolder extends PicCommentHolder {
        ImageView statusIcon;
        TextView statusText;
        View failLayout;

        public PicCommentSendHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
        }
    }



    /**
     * Sent image row; frameView2 is found by the same id as the inherited frameView.
     */
    class ImgSendHolder extends ImgHolder {
        ImageView statusIcon;
        TextView statusText;
        View failLayout;
        View frameView2;

        public ImgSendHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
            frameView2 = itemView.findViewById(R.id.iv_img_frame);
        }
    }

    /**
     * Voice row: play button, animated playing icon, duration and content area.
     */
    class AudioHolder extends BaseMsgHolder {
        ImageView playButton;
        ImageView playingIcon;
        TextView durationText;
        View contentLayout;

        public AudioHolder(View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);
            playingIcon = (ImageView) itemView.findViewById(R.id.iv_playing);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            contentLayout = itemView.findViewById(R.id.layout_content);
        }
    }

    /**
     * Sent voice row with status and failure views.
     */
    class AudioSendHolder extends AudioHolder {
        ImageView statusIcon;
        TextView statusText;
        View failLayout;

        public AudioSendHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
        }
    }

    /**
     * Time separator row, with a single text view.
     */
    class SysTipHolder extends RecyclerView.ViewHolder {
        TextView tipText;

        public SysTipHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(R.id.tv_tip);
        }

    }

    /**
     * Group event row; same tip view id as the time separator but a different layout.
     */
    class GroupSysTipHolder extends RecyclerView.ViewHolder {
        TextView tipText;

        public GroupSysTipHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(R.id.tv_tip);
        }

    }

    /**
     * Product card row with icon, description, price, close icon and clickable card area.
     */
    class GoodsHolder extends RecyclerView.ViewHolder {
        ImageView goodsIcon;
        TextView goodsText;
        TextView moneyText;
        ImageView closeIcon;
        View goodsLayout;

        public GoodsHolder(View itemView) {
            super(itemView);
            goodsIcon = (ImageView) itemView.findViewById(R.id.iv_goods_icon);
            goodsText = (TextView) itemView.findViewById(R.id.tv_goods_content);
            moneyText = (TextView) itemView.findViewById(R.id.tv_goods_money);
            closeIcon = (ImageView) itemView.findViewById(R.id.iv_close);
            goodsLayout = itemView.findViewById(R.id.goods_layout);
        }

    }

    /**
     * Shared by received invitations, sent invitations through the subclass, and show type 17
     * goods rows.
     */
    class InviteHolder extends BaseMsgHolder {
        TextView titleText;
        ImageView picView;
        View contentLayout;

        public InviteHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_txt_content);
            contentLayout = itemView.findViewById(R.id.layout_content);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }

    /**
     * Gift row; getGiftText is looked up here, while the binders fill giftText, charmText and
     * giftIcon.
     */
    class GiftHolder extends BaseMsgHolder {
        TextView giftText, getGiftText,charmText;
        View contentLayout;
        ImageView giftIcon;

        public GiftHolder(View itemView) {
            super(itemView);
            giftText = (TextView) itemView.findViewById(R.id.tv_gift_content);
            getGiftText = (TextView) itemView.findViewById(R.id.tv_get_gift);
            contentLayout = itemView.findViewById(R.id.layout_content);
            giftIcon = (ImageView) itemView.findViewById(R.id.iv_gift);
            charmText = (TextView) itemView.findViewById(R.id.tv_charm_increase);
        }
    }

    /**
     * Sent gift row with status and failure views.
     */
    class GiftSendHolder extends GiftHolder {
        ImageView statusIcon;
        TextView statusText;
        View failLayout;

        public GiftSendHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
        }
    }

    /**
     * Base of every message row that has an avatar and a name; bindName takes this type.
     */
    public class BaseMsgHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameText;

        public BaseMsgHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }

    }

    /**
     * Receives the pressed row's holder and its ChatShowMsg, passed as Object.
     */
    public interface MsgLongClickListener {
        void onMessageLongClick(RecyclerView.ViewHolder holder, Object data);
    }
}
