/*
 * Shows a full-screen card for one room member and turns taps on it into actions: opening the
 * profile or chat by broadcast, sending a friend request, handing the at and flower actions to the
 * listener, and kicking the member from the room. The constructor binds the views and then starts
 * two background loads. The cached user detail replaces the user and fills the views, and the
 * server kick cost fills kickCost. The kick flow combines the loaded user, the room, the session
 * user and that cost, and shows every prompt through one shared confirmation dialog.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.model.RoomModel;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.RoomRequest;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.AddFriendResult;
import com.lorvelix.network.http.data.result.KickRoommateCostResult;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.ui.activity.FullScreenWebViewActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.url.UrlConfig;
import com.lorvelix.utils.image.AvatarLoader;

import java.util.Locale;

public class UserCardDialog extends Dialog{
    private UserInfo user;
    private RoomInfo room;
    /**
     * Only one confirmation dialog is kept. kickUser cancels the previous one before building the
     * next, and each button handler closes it through this field.
     */
    private Dialog confirmDialog = null;
    private MediaPlayer mediaPlayer;
    private QDActivity activity;
    private UserCardListener callback;
    private RoomModel roomModel;
    private UserRequest socialApi;
    private boolean pending = false;
    private boolean active = false;

    /**
     * isSelf and isRoomOwner are set only in updateView, so both stay false until the user detail
     * has loaded.
     */
    private boolean isSelf = false;
    private boolean isRoomOwner = false;
    private boolean kickForbidden = false;
    /**
     * -1 means not known yet. loadKickCost fills it from the server; if it is still negative when
     * a kick is tried, kickUser derives it from the member's level.
     */
    private int kickCost = -1;
    private int index = -1;

    private ImageView genderIcon;
    private ImageView avatarView;
    private ImageView avatarCrownView;

    private ImageView keeperImage;
    private ImageView keeperCrownView;

    private View tirenView;
    private View keeperView;
    private TextView keeperLabel;
    private TextView nameView;
    private TextView ageView;
    private TextView locationView;
    private TextView levelView;
    private TextView signatureView;
    private TextView titleView;
    private TextView roseView;
    private TextView goldView;
    private ImageView voiceIcon;
    private TextView friendButton;
    private TextView songhuaButton;
    private TextView atButton;

    /**
     * The context is cast to QDActivity, so any other context throws here. Views are bound before
     * the loads start so that the callbacks find them.
     */
    public UserCardDialog(Context context, UserInfo user, RoomInfo room, RoomModel roomModel, UserCardListener callback) {
        super(context, R.style.FullScreenDialog_ScaleIn);

        Log.d("UserCardDialog", "UserCardDialog: ....");

        activity = (QDActivity) context;
        this.user = user;
        this.room = room;
        this.callback = callback;
        this.roomModel = roomModel;

        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(R.layout.layout_user_card);

        bindViews();

        // The views are filled only when the cache answers; until then the layout's own content
        // shows.
        loadUserDetail();
    }

    /**
     * Stores the index and hides the title row, as a finished updateView also does.
     */
    public void setIndex(int index) {
        this.index = index;

        hideTitle();
    }

    /**
     * When true, kickUser shows the cannot-kick notice even for a member who is not the room
     * owner.
     */
    public void setKickForbidden(boolean forbidden) {
        kickForbidden = forbidden;
    }

    /**
     * Releases any media player when the card stops and clears the field, so a later stop does not
     * release it twice.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void bindViews() {
        keeperView = findViewById(R.id.view_keeper);
        tirenView = findViewById(R.id.v_tiren);
        keeperLabel = (TextView) findViewById(R.id.tv_keeper);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        ageView = (TextView) findViewById(R.id.tv_age);
        locationView = (TextView) findViewById(R.id.tv_location);
        levelView = (TextView) findViewById(R.id.tv_level);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        titleView = (TextView) findViewById(R.id.tv_title);
        goldView = (TextView) findViewById(R.id.tv_gold_number);
        roseView = (TextView) findViewById(R.id.tv_rose_number);
        songhuaButton = (TextView) findViewById(R.id.btn_songhua);
        friendButton = (TextView) findViewById(R.id.btn_friend);
        atButton = (TextView) findViewById(R.id.btn_at);

        keeperImage = (ImageView) findViewById(R.id.iv_keeper);
        keeperCrownView = (ImageView) findViewById(R.id.iv_keeper_crown);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        avatarCrownView = (ImageView) findViewById(R.id.iv_avatar_crown);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice_icon);
        genderIcon = (ImageView) findViewById(R.id.iv_gender);

        // Every tappable view shares one listener, which dispatches on the view id.
        avatarView.setOnClickListener(clickListener);
        keeperView.setOnClickListener(clickListener);
        tirenView.setOnClickListener(clickListener);
        voiceIcon.setOnClickListener(clickListener);
        songhuaButton.setOnClickListener(clickListener);
        friendButton.setOnClickListener(clickListener);
        atButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_profile).setOnClickListener(clickListener);

    }

    private void loadUserDetail() {
        if (user != null) {
            // Looks the member up by jid. On success the fresh record replaces the passed-in user,
            // so later taps act on it; on failure the card keeps its initial state.
            UserInfoCache.getInstance().getUserInfo(user.jid, new NetCallback() {
                @Override
                public void onSuccess(Object msg) {
                    onUserLoaded((UserInfo) msg);
                }

                @Override
                public void onFailed(Object msg) {
                    onUserLoadFailed((String) msg);
                }


                public void onUserLoaded(UserInfo userInfo) {
                    UserCardDialog.this.user = userInfo;
                    updateView();
                }
                public void onUserLoadFailed(String error) {
                    Log.e("UserCardDialog", "onFailed: get detail user info failed: " + error);
                }
            });

            // The cost request starts together with the detail request and does not wait for it.
            loadKickCost();
        }
    }

    private void updateView() {
        if (user == null) {
            Log.e("UserCardDialog", "updateView: user info is null");
            return;
        }
        // Returns quietly if the views have not been bound.
        if (tirenView == null) {
            return;
        }

        // A room is identified by its owner's jid, so a member whose jid equals room_jid is the
        // owner. With no room, isRoomOwner keeps its last value.
        isSelf = user.jid.equals(SessionManager.getCurrentUser().jid);
        if (room != null)
            isRoomOwner = user.jid.equals(room.room_jid);

        if (isSelf) {
            tirenView.setVisibility(View.GONE);
        }

        // A friend state of 1, or the member being the current user, turns the friend button into
        // a chat button with the chat icon. Otherwise the layout's label stays.
        if (user.is_friend == 1 || isSelf) {
            friendButton.setText(activity.getString(R.string.str_chat));
            Drawable icon = activity.getResources().getDrawable(R.drawable.room_pop_btn_chat_selector);
            friendButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }

        AvatarLoader.loadAvatar(avatarView, user);
        nameView.setText(user.getName());

        if (UserInfo.isGirl(user.gender)) {
            genderIcon.setImageResource(R.drawable.content_icon_women);
            atButton.setText("@\u5979");
        } else {
            genderIcon.setImageResource(R.drawable.content_icon_man);
            atButton.setText("@\u4ed6");
        }

        ageView.setText(user.getAge());
        locationView.setText(user.location);
        levelView.setText(activity.getString(R.string.str_level, user.level));
        signatureView.setText(user.status);

        // Counts up to 10000 are shown as they are. Above that they are shown in units of ten
        // thousand with one decimal, e.g. 25000 gives 25000 / 10000f = 2.5, shown as "2.5万".
        if (user.flowers_num <= 10000)
            roseView.setText(String.valueOf(user.flowers_num));
        else
            roseView.setText(String.format(Locale.getDefault(), "%.1f万", user.flowers_num / 10000f));

        if (user.gold_expense <= 10000)
            goldView.setText(String.valueOf(user.gold_expense));
        else
            goldView.setText(String.format(Locale.getDefault(), "%.1f万", user.gold_expense / 10000f));

        hideTitle();
    }

    private void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Initialised at declaration, which runs before the constructor body, so it is already set
     * when bindViews attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.v_tiren:
                    kickUser();
                    break;

                case R.id.iv_avatar:
                    sendProfileBroadcast(user.jid);
                    break;

                case R.id.btn_profile:
                    sendProfileBroadcast(user.jid);
                    break;

                case R.id.btn_friend:
                    // The card closes right away. The friend-request result arrives later and only
                    // uses the dialog's context, not its views.
                    chatOrAddFriend();
                    UserCardDialog.this.dismiss();
                    break;

                case R.id.btn_at:
                    if (callback != null) {
                        callback.onAt(user);
                    }
                    UserCardDialog.this.dismiss();
                    break;

                case R.id.btn_songhua:
                    if (callback != null) {
                        callback.onSongHua(user);
                    }
                    dismiss();
                    break;

                case R.id.iv_voice_icon:
                    break;

                default:
                    android.util.Log.e("UserCardDialog", "onClick: unrecognize view id: " + v.getId());
                    break;

            }
        }
    };

    /**
     * Sends an app-wide broadcast with action "profile" and the member's jid under user_jid; the
     * dialog itself does nothing else.
     */
    private void sendProfileBroadcast(String jid) {
        Intent intent = new Intent("profile");
        intent.putExtra("user_jid", jid);
        activity.sendBroadcast(intent);
    }

    /**
     * Checks run in a fixed order: room owner kicks at once, then owner or forbidden target, then
     * the caller's VIP, the VIP comparison, the cost and the gold balance. Only the last path asks
     * for confirmation before kicking.
     */
    public void kickUser() {
        UserInfo currUser = SessionManager.getCurrentUserInfo();

        if (confirmDialog != null)
            confirmDialog.cancel();

        // The current user owns the room, so the kick happens immediately, with no VIP check, cost
        // or prompt.
        if (room != null && SessionManager.getCurrentUserInfo().jid.equals(room.room_jid)) {
            kickFromRoom();
        } else {
            if (isRoomOwner || kickForbidden) {
                confirmDialog = DialogUtils.generateDialog(activity, "对方是房主，不能被踢", activity.getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int what) {
                        confirmDialog.cancel();
                    }
                });
                confirmDialog.show();
            } else {
                // A VIP level of 0 or below can't kick. The second button opens the store page in
                // a full-screen web view.
                if (currUser.vip <= 0) {        // 非会员，不能踢人
                    confirmDialog = DialogUtils.generateDialog(activity, "你不是会员，不能踢人", "稍后再说", "购买会员", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FullScreenWebViewActivity.start(activity.getApplicationContext(), UrlConfig.getStoreUrl());
                        }
                    });

                    confirmDialog.show();

                    return;
                }

                // The caller's VIP must be strictly higher. Equal levels are refused too, e.g. 2
                // against 2.
                if (currUser.vip <= user.vip) {
                    confirmDialog = DialogUtils.generateDialog(activity, "对方会员等级比你高，不能踢人", "稍后再说", "升级会员", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FullScreenWebViewActivity.start(activity.getApplicationContext(), UrlConfig.getStoreUrl());
                        }
                    });

                    confirmDialog.show();

                    return;
                }

                // Falls back to the level-based cost when the server value never arrived.
                if (kickCost < 0) {
                    kickCost = getKickCost();
                }

                // Still negative only when no user is set; the kick is then abandoned with a log
                // entry.
                if (kickCost < 0) {
                    Log.e("UserCardDialog", "tiren: can not calculate cost.");
                    return;
                }

                // The caller needs at least kickCost gold, e.g. 150 gold needs gold_num of 150 or
                // more; otherwise a prompt offers the top-up page.
                if (kickCost > currUser.gold_num) {
                    confirmDialog = DialogUtils.generateDialog(activity, "金币不足，请充值", "稍后再说", "立刻充值", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FullScreenWebViewActivity.start(activity.getApplicationContext(), UrlConfig.getStoreType3Url());
                        }
                    });

                    confirmDialog.show();

                } else {
                    // The prompt names the member and the cost, and both button labels follow the
                    // member's gender. Only the first button kicks.
                    String content = String.format(Locale.getDefault(), "把%s踢出房间？\n(需要花费%d金币)", user.getName(), kickCost);
                    String btn1 = "踢了" + (UserInfo.isGirl(user.gender) ? "她" : "他");
                    String btn2 = "放" +(UserInfo.isGirl(user.gender) ? "她" : "他") + "一马";

                    confirmDialog = DialogUtils.generateDialog(activity, content, btn1, btn2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            kickFromRoom();
                            confirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });

                    confirmDialog.show();
                }
            }
        }
    }

    /**
     * A member who is neither a friend (state 1) nor the current user gets a friend request;
     * otherwise a "chat" broadcast carries the jid.
     */
    public void chatOrAddFriend() {
        if (user == null) return;

        if (user.is_friend != 1 && !isSelf) {
            sendFriendRequest();
        } else {
            Intent intent = new Intent("chat");
            intent.putExtra("user_jid", user.jid);
            activity.sendBroadcast(intent);
        }
    }

    private void sendFriendRequest() {
        // On success the new state is shared through UserInfoCache2 and an "add_friend_msg"
        // broadcast with the whole user. A failed result without an error tip shows nothing.
        getSocialApi().addFriend(user.jid, user.nickname, new UICallBack() {
            @Override
            public void onUICallBack(Object msg) {
                onAddFriendResult((AddFriendResult) msg);
            }

            public void onAddFriendResult(AddFriendResult addFriendResult) {
                if (addFriendResult != null && addFriendResult.isSuccess()) {
                    // 2 marks the request as sent and awaiting acceptance. It is stored in
                    // UserInfoCache2 so other screens read the same state.
                    user.is_friend = 2;
                    UserInfoCache2.getInstance().setFriendState(user.jid, user.is_friend);
                    Intent intent = new Intent("add_friend_msg");
                    intent.putExtra("user_info", user);
                    UserCardDialog.this.getContext().sendBroadcast(intent);
                    ToastUtils.show(UserCardDialog.this.getContext(), "消息发送成功，正在等待对方同意", Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void onTipError(String tips) {
                ToastUtils.showError(UserCardDialog.this.getContext(), tips, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Created on first use and reused for later requests.
     */
    private UserRequest getSocialApi() {
        if (socialApi == null) {
            socialApi = new UserRequest();
        }
        return socialApi;
    }

    /**
     * Stores the server's need value in kickCost. On failure kickCost stays -1, so kickUser falls
     * back to the level formula.
     */
    private void loadKickCost() {
        if (user != null) {
            RoomRequest.getInstance().getKickRoommateCost(user.jid, new NetCallback() {
                @Override
                public void onSuccess(Object msg) {
                    onKickCostLoaded((KickRoommateCostResult) msg);
                }

                @Override
                public void onFailed(Object msg) {
                    onKickCostFailed((String) msg);
                }


                public void onKickCostLoaded(KickRoommateCostResult result) {
                    Log.d("UserCardDialog", "getKickRoommateCost: cost = " + result.need);
                    kickCost = result.need;
                }
                public void onKickCostFailed(String error) {
                    Log.e("UserCardDialog", "getKickRoommateCost: " + error);
                }
            });
        }
    }

    /**
     * Asks the room model to kick by jid and then closes the card; with no user nothing happens.
     */
    private void kickFromRoom() {
        if (user != null) {
            roomModel.kick(user.jid);
            this.dismiss();
        }
    }

    /**
     * Returns -1 without a user, which kickUser treats as "cannot calculate".
     */
    private int getKickCost() {
        return user == null ? -1 : computeCostByLevel();
    }

    // 100 gold up to level 10, then 10 more per level above 10
    private int computeCostByLevel() {
        // For example, level 15 gives 100 + 10 * 5 = 150, and level 7 gives 100.
        return user == null ? -1 : (user.level <= 10 ? 100 : 100 + 10 * (user.level - 10));
    }

    /**
     * The host supplies these. The card calls one of them for the flower or at button and then
     * dismisses itself; a null listener just skips the call.
     */
    public interface UserCardListener {
        void onSongHua(UserInfo user);

        void onAt(UserInfo user);
    }
}
