/*
 * Shows the settings screen for one chat contact, identified by the "jid" extra, with avatar,
 * nickname, alias, a notification switch, a blacklist toggle, a report entry and a delete-friend
 * button. Profile data comes from UserInfoCache2, and that one UserInfo object is changed in place
 * after each successful server call, so later taps branch on the updated state. A switch change is
 * written to ChatSettingDataDAO at once, but the server is only told in onStop, and only when
 * notifyFlag differs from userInfo.receive_notify. Each network call shows a progress dialog, and
 * its callback dismisses it.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.app.AppContainer;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.ChatSettingData;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.ChatSettingDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class FriendSettingActivity extends QDActivity {

    /**
     * Key for every cache lookup, DAO call and server request on this screen, read once from the
     * intent's "jid" extra.
     */
    private String friendJid;
    private UserInfo userInfo;
    private UserRequest httpRequest;

    private TextView nameView;
    private TextView aliasView;
    private TextView blacklistView;
    private ImageView avatarView;
    private SwitchButton notifySwitch;
    /**
     * 1 while the switch is checked and 0 while it is not. It starts at 0 and is set only by the
     * checked-change listener, and onStop compares it with userInfo.receive_notify.
     */
    private int notifyFlag;
    /**
     * Kept in a field so the dialog's own item listener can dismiss it, and set back to null once
     * dismissed.
     */
    private Dialog listDialog;

    /**
     * Creates one UserRequest on first use and reuses it for every later call from this activity.
     */
    private UserRequest getHttpRequest() {
        if (httpRequest == null) {
            httpRequest = new UserRequest();
        }
        return httpRequest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_friend_setting);
        getTintManager().setStatusBarTintResource(R.color.color_18181a);
        setStatusBarWhiteMode();
        ((TextView) findViewById(R.id.tv_title)).setText("更多");
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        aliasView = (TextView) findViewById(R.id.tv_alias);
        notifySwitch = (SwitchButton) findViewById(R.id.switch_notify);
        nameView = (TextView) findViewById(R.id.tv_name);
        blacklistView = (TextView) findViewById(R.id.tv_blacklist);

        friendJid = getIntent().getStringExtra("jid");
        // Fields of the returned UserInfo are read right below with no null check, so the cache
        // needs an entry for this jid before the screen opens.
        userInfo = UserInfoCache2.getInstance().getUserInfo(friendJid);
        com.lorvelix.utils.image.AvatarLoader.load(avatarView,userInfo);

        nameView.setText(userInfo.nickname);
        aliasView.setText(userInfo.alias);
        // The label follows the cached flag, so the row's click handler and its text agree: 1
        // offers removal, and anything else offers blacklisting.
        if (userInfo.is_blacklist == 1) {
            blacklistView.setText("解除黑名单");
        } else {
            blacklistView.setText("拉黑");
        }
        // The runnable runs after onCreate returns, so the checked-change listener registered
        // below is already attached when setChecked is called.
        notifySwitch.post(new Runnable() {
            @Override
            public void run() {
                // Chat setting type 0 is read. A stored receive_notify of 1 turns the switch off,
                // and a missing row or any other value turns it on.
                ChatSettingData data = ChatSettingDataDAO.getChatSettingData(friendJid, 0);
                if (data != null && data.receive_notify == 1) {
                    notifySwitch.setChecked(false);
                } else {
                    notifySwitch.setChecked(true);
                }
            }
        });
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to notifyFlag 1 and a stored mute value of 0. Unchecked maps to
                // flag 0 and mute 1. The local row changes here, but the server value waits for
                // onStop.
                if (isChecked) {
                    notifyFlag = 1;
                    ChatSettingDataDAO.saveOrUpdateMute(friendJid, 0, 0);
                } else {
                    notifyFlag = 0;
                    ChatSettingDataDAO.saveOrUpdateMute(friendJid, 0, 1);
                }
            }
        });

        // All five clickable views share clickListener, which dispatches on the view id.
        findViewById(R.id.view_alias).setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        findViewById(R.id.view_report).setOnClickListener(clickListener);
        findViewById(R.id.view_blacklist).setOnClickListener(clickListener);
        findViewById(R.id.btn_delete_friend).setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK return is treated as the alias editor's answer. Its "result" extra goes to
        // both the label and userInfo.alias, so a second edit opens with the new alias.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            aliasView.setText(result);
            userInfo.alias = result;
        }
    }

    /**
     * 显示拉黑对话框
     */
    private void showBlacklistDialog() {
        // Position matters to the click handler: index 0 confirms and index 1 cancels.
        List<String> items = new ArrayList<String>();
        items.add("确定");
        items.add("取消");
        listDialog = DialogUtils.generateLongTitleListDialog(getActivityContext(), items, "加入黑名单，你将不再收到对方的消息", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed first, whichever item was picked.
                if (listDialog != null) {
                    listDialog.dismiss();
                    listDialog = null;
                }
                switch (position) {
                    case 0:
                        showProgressDialog("");
                        getHttpRequest().addToBlacklist(new String[]{friendJid}, new UICallBack() {
                            @Override
                            public void onUICallBack(Object o) {
                                onBlacklistAdded((BaseResult) o);
                            }

                            public void onBlacklistAdded(BaseResult result) {
                                dismissProgressDialog();
                                // On success is_blacklist becomes 1, so the next tap on the row
                                // takes the removal branch instead of showing this dialog again.
                                if (result != null && result.isSuccess()) {
                                    userInfo.is_blacklist = 1;
                                    blacklistView.setText("已拉黑");
                                    ToastUtils.show(getActivityContext(), "已拉黑", Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtils.showError(getActivityContext(), "拉黑失败，请重试", Toast.LENGTH_SHORT);
                                }
                            }
                        });
                        break;
                    case 1:
                        break;
                }
            }
        });
        listDialog.show();
    }

    /**
     * 监听按钮事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_avatar:
                    ProfileActivity.start(FriendSettingActivity.this, null, friendJid);
                    break;
                case R.id.view_alias:
                    EditUserOrGroupActivity.launch(FriendSettingActivity.this, 1, (byte) 0, friendJid, "备注昵称", userInfo.alias);
                    break;
                case R.id.view_blacklist:
                    // The cached flag picks the action. 1 removes the contact from the blacklist
                    // straight away with no confirmation, and any other value opens the
                    // confirmation dialog.
                    if (userInfo.is_blacklist == 1) {
                        showProgressDialog("");
                        getHttpRequest().removeFromBlacklist(new String[]{friendJid}, new UICallBack() {

                            @Override
                            public void onUICallBack(Object o) {
                                onBlacklistRemoved((BaseResult) o);
                            }

                            public void onBlacklistRemoved(BaseResult result) {
                                dismissProgressDialog();
                                // When the result is null or unsuccessful, the flag and label stay
                                // as they were, and this handler only dismisses the progress
                                // dialog.
                                if (result != null && result.isSuccess()) {
                                    userInfo.is_blacklist = 0;
                                    ToastUtils.show(getActivityContext(), "已解除", Toast.LENGTH_SHORT);
                                    blacklistView.setText("拉黑");
                                }
                            }
                        });
                    } else {
                        showBlacklistDialog();
                    }
                    break;
                case R.id.view_report:
                    DialogUtils.showReportDialog(getActivityContext(), friendJid, 4);
                    break;
                case R.id.btn_delete_friend:
                    showProgressDialog("");
                    // Deletion is sent without a confirmation step, as a one-element jid array
                    // like the blacklist calls.
                    getHttpRequest().deleteFriend(new String[]{friendJid}, new UICallBack() {
                        @Override
                        public void onUICallBack(Object o) {
                            onFriendDeleted((BaseResult) o);
                        }

                        public void onFriendDeleted(BaseResult result) {
                            dismissProgressDialog();
                            // On success the friend state is set to 0 in both userInfo and the
                            // cache, the type-0 mailbox entry for this jid is deleted, the jid is
                            // posted to chatService, and the screen closes.
                            if (result != null && result.isSuccess()) {
                                ToastUtils.show(getActivityContext(), "已解除好友关系", Toast.LENGTH_SHORT);
                                userInfo.is_friend = 0;
                                UserInfoCache2.getInstance().setFriendState(userInfo.jid, userInfo.is_friend);
                                MailBoxDAO.deleteMailBox(friendJid, 0);
                                AppContainer.getInstance().chatService.post(friendJid);
                                finish();
                            }
                        }

                        @Override
                        protected void onTipError(String error) {
                            ToastUtils.showError(getActivityContext(), error, Toast.LENGTH_SHORT);
                        }
                    });
                    break;
                case R.id.iv_left:
                    // finish
                    finish();
                    break;
            }
        }
    };

    /**
     * 返回Activity上下文
     */
    private Context getActivityContext() {
        return this;
    }

    /**
     * 返回退出时，发网络请求，更新免打扰
     */
    @Override
    protected void onStop() {
        // Example: if receive_notify is 0 and the switch was never touched, notifyFlag is still 0
        // and no request goes out. If receive_notify is 1 and the switch was never toggled,
        // notifyFlag is 0, so "0" is sent.
        if (notifyFlag != userInfo.receive_notify) {
            getHttpRequest().updateSetting(friendJid, "recevie_notify", String.valueOf(notifyFlag), new NetCallback() {
                @Override
                public void onSuccess(Object data) {
                    onNotifySaved((BaseResult) data);
                }

                @Override
                public void onFailed(Object error) {
                    onNotifyFailed((String) error);
                }

                public void onNotifySaved(BaseResult result) {
                    if (result != null && result.isSuccess()) {
                        // receive_notify is updated only on success, so a later onStop with the
                        // same flag sends nothing.
                        userInfo.receive_notify = notifyFlag;
                    }
                }

                // A failure leaves receive_notify unchanged, so the flags still differ and the
                // next onStop sends the request again.
                public void onNotifyFailed(String error) {

                }
            });
        }
        super.onStop();
    }
}
