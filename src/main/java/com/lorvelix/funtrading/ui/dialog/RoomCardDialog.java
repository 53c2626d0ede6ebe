/*
 * Shows a room's details card with actions for editing, fans, rules, inviting, following,
 * reporting and leaving. onCreate loads the layout, initViews finds and wires every view, then
 * refresh fills them from roomInfo. refresh may be called again later to redraw, but only after
 * onCreate has run, since the views are null before. Follow and creator taps go to a
 * RoomCardListener that the caller sets, while the other actions start activities or dialogs
 * directly. The context must be a QDActivity, because the constructor casts it.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.GameListManager;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.EditRoomPermissionActivity;
import com.lorvelix.funtrading.ui.activity.EditRoomSpeechActivity;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.utils.image.AvatarLoader;

import java.util.ArrayList;

public class RoomCardDialog extends Dialog {

    /**
     * The host activity, used to launch screens, show progress and finish on quit.
     */
    private QDActivity activity;
    private RoomInfo roomInfo;
    private TextView roomTypeView;//房间类型
    private TextView roomNumView;//房间号
    private TextView gameNameView;//游戏名称
    private TextView gamerCountView;//玩家人数

    private TextView speechView;
    private TextView fansView;
    private TextView permissionView;
    private TextView nicknameView;
    private ImageView avatarView;

    private View creatorView;
    private View desView;
    private View fansContainer;
    private View permissionContainer;

    private TextView followButton;
    private View ruleButton;
    private View inviteButton;
    private View quitButton;
    private View reportButton;

    /**
     * Optional; when unset, follow and creator taps do nothing.
     */
    private RoomCardListener listener;

    /**
     * Held so the item listener of the report list can dismiss it and drop the reference.
     */
    private Dialog listDialog;

    public RoomCardDialog(Context context, RoomInfo roomInfo) {
        super(context, R.style.FullScreenDialog_ScaleIn);
        this.activity = (QDActivity) context;
        // roomInfo may be null, in which case refresh leaves the views as the layout defines them.
        this.roomInfo = roomInfo;
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_room_card);
        // initViews must run before refresh, which writes to the views it finds.
        initViews();
        refresh();
    }

    /**
     * A temporary room (type 0) hides creator, description, fans, permission and follow. An owned
     * room shows them; only its owner edits the declaration and permission, and only others
     * follow. A null roomInfo leaves the views untouched.
     */
    public void refresh() {
        if (roomInfo != null) {
            // Every optional part is hidden and the temporary label set first, so for type 0 only
            // the shared fields below are filled.
            creatorView.setVisibility(View.GONE);
            desView.setVisibility(View.GONE);
            fansContainer.setVisibility(View.GONE);
            permissionContainer.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            roomTypeView.setText("临时房间");
            if (roomInfo.type != 0) {
                // Ownership is decided by comparing the signed-in user's jid with the room's jid.
                boolean isOwner = SessionManager.getCurrentUser().jid.equals(roomInfo.room_jid);
                creatorView.setVisibility(View.VISIBLE);
                desView.setVisibility(View.VISIBLE);
                // A disabled view gets no clicks, so only the owner can open the declaration
                // editor from it.
                desView.setEnabled(isOwner);
                fansContainer.setVisibility(View.VISIBLE);
                permissionContainer.setVisibility(isOwner ? View.VISIBLE : View.GONE);
                followButton.setVisibility(isOwner ? View.GONE : View.VISIBLE);
                // The label follows roomInfo.isFollow and only changes when refresh runs again.
                followButton.setText(roomInfo.isFollow ? "已关注" : "关注");
                roomTypeView.setText("包间");
                speechView.setText(roomInfo.declaration);
                fansView.setText(String.valueOf(roomInfo.follower_count));
                // enter_priv 1 shows the password-entry text; any other value shows free entry.
                permissionView.setText(roomInfo.enter_priv == 1 ? "密码进入" : "自由进入");
                // Without userInfo, the creator name and avatar keep whatever they showed before.
                if (roomInfo.userInfo != null) {
                    nicknameView.setText(roomInfo.userInfo.getName());
                    AvatarLoader.displayAvatar(avatarView, roomInfo.userInfo);
                }
            }
            // Shown as online players over open seats: 3 players and 6 seats gives 3/6.
            gamerCountView.setText(roomInfo.online_players + "/" + roomInfo.seat_open);
            roomNumView.setText(String.valueOf(roomInfo.room_id));
            gameNameView.setText(roomInfo == null ? "未知游戏" : roomInfo.game_name);
        }
    }

    private void initViews() {
        roomTypeView = (TextView) findViewById(R.id.tv_room_type);
        roomNumView = (TextView) findViewById(R.id.tv_room_num);
        gameNameView = (TextView) findViewById(R.id.tv_game_name);
        gamerCountView = (TextView) findViewById(R.id.tv_gamer_count);
        speechView = (TextView) findViewById(R.id.tv_speech);
        fansView = (TextView) findViewById(R.id.tv_fans);
        permissionView = (TextView) findViewById(R.id.tv_perimssion);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        creatorView = findViewById(R.id.view_creator);
        desView = findViewById(R.id.view_des);
        fansContainer = findViewById(R.id.view_fans);
        permissionContainer = findViewById(R.id.view_permission);
        reportButton = findViewById(R.id.btn_report);
        followButton = (TextView) findViewById(R.id.btn_follow);
        ruleButton = findViewById(R.id.btn_rule);
        inviteButton = findViewById(R.id.btn_invite);
        quitButton = findViewById(R.id.btn_quit);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);

        // Every view found here gets the one shared clickListener, which routes by view id.
        creatorView.setOnClickListener(clickListener);
        fansContainer.setOnClickListener(clickListener);
        permissionContainer.setOnClickListener(clickListener);
        desView.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        ruleButton.setOnClickListener(clickListener);
        inviteButton.setOnClickListener(clickListener);
        quitButton.setOnClickListener(clickListener);
        reportButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_des: {
                    EditRoomSpeechActivity.launch(activity, 1, roomInfo);
                    break;
                }
                case R.id.view_fans: {
                    // The fans list opens as its own dialog over this card.
                    RoomFansDialog fansDialog = new RoomFansDialog(activity, roomInfo);
                    fansDialog.show();
                    break;
                }
                case R.id.view_permission:
                    EditRoomPermissionActivity.launch(activity, 2, roomInfo);
                    break;
                case R.id.btn_rule: {
                    // The rule page is the intro URL of the game that GameListManager finds by
                    // roomInfo.game_id.
                    WebViewActivity.startWithUrl(activity, GameListManager.getInstance().findGameById(roomInfo.game_id).intro);
                    break;
                }
                case R.id.btn_quit:
                    // Quitting finishes the host activity rather than only closing the card.
                    activity.finish();
                    break;
                case R.id.btn_follow:
                    if (listener != null) {
                        listener.onFollowClick();
                    }
                    break;
                case R.id.btn_invite:
                    DialogUtils.generateInvokeFriendsDialog(activity, roomInfo.room_id,roomInfo.game_name,roomInfo.game_id);
                    break;
                case R.id.view_creator:
                    if (listener != null) {
                        listener.onCreatorClick();
                    }
                    break;
                case R.id.btn_report: {
                    showReportDialog();
                    break;
                }
            }
        }
    };

    public void setListener(RoomCardListener listener) {
        this.listener = listener;
    }

    private void showReportDialog() {
        // Two entries: position 0 sends the report, position 1 only closes the list.
        ArrayList<String> items = new ArrayList<>(2);
        items.add("举报");
        items.add("取消");
        listDialog = DialogUtils.generateListDialog(activity, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list closes on any choice before acting on it.
                if (listDialog != null) {
                    listDialog.dismiss();
                    listDialog = null;
                }
                if (position == 0) {
                    // A progress dialog covers the report request and is dismissed when the
                    // callback runs, after which the same toast follows whatever the result.
                    activity.showProgressDialog("");
                    new UserRequest().report(roomInfo.room_jid, (int) roomInfo.room_id, 9L, 9, "", new UICallBack() {

                        @Override
                        public void onUICallBack(Object result) {
                            handleResult((BaseResult) result);
                        }

                        public void handleResult(BaseResult result) {
                            if (activity != null) {
                                activity.dismissProgressDialog();
                            }
                            ToastUtils.show(RoomCardDialog.this.getContext(), "已举报", Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        listDialog.show();
    }

    /**
     * Implemented by the caller to handle follow and creator taps, which the card does not process
     * itself.
     */
    public interface RoomCardListener {
        public void onFollowClick();

        public void onCreatorClick();
    }
}
