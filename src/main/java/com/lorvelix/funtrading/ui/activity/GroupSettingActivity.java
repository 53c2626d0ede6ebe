/*
 * Shows one group chat's settings screen: its avatar, name, my nickname in it, a member grid, a
 * mute switch and a quit button. The group id comes from the intent's "gid" extra and is used to
 * fetch the group from GroupCache. The callback stores the group and its member list in fields,
 * which the grid adapter and every later action read. Name and nickname edits go to
 * EditUserOrGroupActivity and return through onActivityResult. Adding or removing members calls
 * GroupApi, reloads the members through GroupCache and then redraws the grid and header. A changed
 * mute choice is sent to the server only in onDestroy.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.ChatSettingData;
import com.lorvelix.db.bean.UGCSender;
import com.lorvelix.db.dao.ChatSettingDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.GroupAvaterView;
import com.lorvelix.network.http.data.GroupApi;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.req.GroupAddMembersReq;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.app.AppContainer;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.dialog.MemberSelectDialog;
import com.lorvelix.ui.dialog.UserSelectDialog;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.SwitchButton;
import com.lorvelix.ui.view.circleimage.CircularImageView;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.utils.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingActivity extends QDActivity {

    private GroupAvaterView avatarView;
    private TextView aliasView;
    private SwitchButton notifySwitch;
    private TextView nameView;
    private TextView groupNickView;
    private TextView groupNumView;
    private GridView gridView;

    /**
     * Read from the "gid" extra with a default of 0; every request, cache lookup and local record
     * for this screen is keyed on it.
     */
    private long groupId;

    /**
     * Null until GroupCache delivers the group; the add dialog and the name and nickname results
     * read it.
     */
    private Group group;
    /**
     * Set to the group's own member list, so the adapter and the refresh code read the same list
     * object as group.members.
     */
    private List<GroupMember> members;
    private GroupMemberAdapter adapter;
    private UserRequest groupRequest;

    /**
     * Kept in a field so the confirm dialog's listener and the selection callback can dismiss it
     * later.
     */
    private MemberSelectDialog memberDialog;
    private Dialog confirmDialog;

    /**
     * The value to send as receive_notify in onDestroy: 1 while the switch is on, 0 while it is
     * off.
     */
    private int receiveNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_setting);
        getTintManager().setStatusBarTintColor(0);
        setStatusBarWhiteMode();

        ((TextView) findViewById(R.id.tv_title)).setText("群聊设置");

        avatarView = (GroupAvaterView) findViewById(R.id.iv_avatar);
        aliasView = (TextView) findViewById(R.id.tv_alias);
        notifySwitch = (SwitchButton) findViewById(R.id.switch_notify);
        nameView = (TextView) findViewById(R.id.tv_name);
        groupNickView = (TextView) findViewById(R.id.tv_group_nick);
        groupNumView = (TextView) findViewById(R.id.tv_group_num);
        gridView = (GridView) findViewById(R.id.grid_view);

        // Also written into confirmation and edit requests as a string, so it must be set before
        // any listener fires.
        groupId = getIntent().getLongExtra("gid", 0);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        adapter = new GroupMemberAdapter();
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Types come from the adapter: members fill positions 0 to size-1, the add cell
                // follows, and the kick cell comes after that only for the owner.
                if(adapter.getItemViewType(i) == 0){
                    // Extra guard so a type-0 position outside the member list does not index past
                    // it.
                    if (i <= members.size() - 1) {
                        ProfileActivity.start(GroupSettingActivity.this, null, members.get(i).jid);
                    }
                }else if(adapter.getItemViewType(i) == 1){
                    showAddMemberDialog();
                }else if(adapter.getItemViewType(i) == 2){
                    showDeleteMemberDialog();
                }
            }
        });

        // The callback can arrive off the main thread, so the owner flag is set here while view
        // updates are posted with runOnUiThread below.
        GroupCache.getGroup(groupId, new GroupCache.ResultCallback<Group>() {
            @Override
            public void onGet(Group o) {
                group = o;
                // The group's jid is compared with the current user's jid to decide ownership.
                // Ownership adds the kick cell to the grid.
                if (group != null && group.jid.equals(SessionManager.getCurrentUser().jid)) {
                    adapter.setOwner(true);
                } else {
                    adapter.setOwner(false);
                }
                // The owner flag is still reset to false before this return, so a missing group
                // shows only the add cell.
                if (group == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avatarView.setMembers(group.members, 0);
                        nameView.setText(GroupCache.buildGroupTitle(group) + "(" + group.members.size() + ")");
                        groupNumView.setText("群成员(" + group.members.size() + ")");
                        groupNickView.setText(group.nickname);
                        members = group.members;
                        adapter.notifyDataSetChanged();
                        // rows of six cells, 49dp each
                        int v = (group.members.size() + 1) / 6;
                        v += (group.members.size() + 1) % 6 == 0 ? 0 : 1;
                        int height = DisplayUtils.dip2px(GroupSettingActivity.this, v * 49);
                        // The grid gets a fixed height so all rows show at once inside the page.
                        gridView.getLayoutParams().height = height;
                        aliasView.setText(group.name);
                    }
                });
            }

            @Override
            public void onFail(String msg) {
            }
        });

        // Posted so the local mute record is read after onCreate returns. By then the change
        // listener below is already registered when setChecked runs.
        notifySwitch.post(new Runnable() {
            @Override
            public void run() {
                ChatSettingData setting = ChatSettingDataDAO.getChatSettingData("" + groupId, 1);
                // A stored receive_notify of 1 shows the switch off. A missing record or any other
                // value shows it on.
                if (setting != null && setting.receive_notify == 1) {
                    notifySwitch.setChecked(false);
                } else {
                    notifySwitch.setChecked(true);
                }
            }
        });

        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The switch state is written to the local mute record at once: on stores 0 and
                // off stores 1. The server update waits for onDestroy.
                if (b) {
                    receiveNotify = 1;
                    ChatSettingDataDAO.saveOrUpdateMute("" + groupId, 1, 0);
                } else {
                    receiveNotify = 0;
                    ChatSettingDataDAO.saveOrUpdateMute("" + groupId, 1, 1);
                }
            }
        });

        findViewById(R.id.view_alias).setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        findViewById(R.id.view_group_nick).setOnClickListener(clickListener);
        findViewById(R.id.btn_quit_group).setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        // Nothing is sent when the group never loaded or the choice matches the group's stored
        // value. The cached group is updated only after the server reports success.
        if (group != null && receiveNotify != group.recieveNotify) {
            getGroupRequest().updateGroupSetting(groupId,"receive_notify", String.valueOf(receiveNotify), new UICallBack<BaseResult>() {

                @Override
                public void onUICallBack(BaseResult groupResult) {
                    if (groupResult != null && groupResult.isSuccess()) {
                        group.recieveNotify = receiveNotify;
                    }
                }
            });
        }
        // The request is started before super.onDestroy. Its callback then writes into the group
        // object that the activity still references.
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the nickname editor and 2 is the group-name editor, matching the codes
        // passed in clickListener. Both expect a "result" string in the returned intent.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String txt = data.getStringExtra("result");
            groupNickView.setText(txt);
            group.nickname = txt;
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            String txt = data.getStringExtra("result");
            // The member count is appended again so the header keeps the same "name(count)" form
            // that onCreate builds.
            nameView.setText(txt + "(" + group.members.size() + ")");
            aliasView.setText(txt);
            group.name = txt;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.view_alias:
                    // Opens the name editor with request code 2, a title, the current name shown
                    // in aliasView, and an input hint.
                    EditUserOrGroupActivity.launchWithHint(GroupSettingActivity.this, 2, (byte) 1,String.valueOf(groupId),"群聊名称",aliasView.getText().toString(),"请输入群聊名称...");
                    break;
                case R.id.view_group_nick:
                    EditUserOrGroupActivity.launchWithHint(GroupSettingActivity.this, 1, (byte) 2,String.valueOf(groupId),"我的群昵称",groupNickView.getText().toString(),"请输入我的群昵称...");
                    break;
                // A progress dialog covers the request. Only a successful result removes the
                // group's local mailbox entry (type 1), posts the group id through AppContainer
                // and closes the screen.
                case R.id.btn_quit_group:
                    showProgressDialog("");
                    getGroupRequest().quitGroup(groupId, new UICallBack<BaseResult>() {
                        @Override
                        public void onUICallBack(BaseResult groupResult) {
                            dismissProgressDialog();
                            if (groupResult != null && groupResult.isSuccess()) {
                                ToastUtils.show(getContext(), "已退出", Toast.LENGTH_SHORT);

                                MailBoxDAO.deleteMailBox(String.valueOf(groupId), 1);
                                AppContainer.getInstance().groups.post(groupId);
                                finish();
                            }
                        }

                        // Server error text is shown as a toast. This override does not call the
                        // super method.
                        @Override
                        protected void onTipError(String errMsg) {
                            showToast(errMsg);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Returns the activity, so the adapter and toast helpers can get a Context from inside
     * anonymous classes.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Creates one UserRequest on first use and reuses it for quitting and for setting updates.
     */
    private UserRequest getGroupRequest() {
        if (groupRequest == null) {
            groupRequest = new UserRequest();
        }
        return groupRequest;
    }

    /**
     * Opens a member picker over the current members. A confirm dialog appears only for the pos -1
     * callback with a non-empty selection.
     */
    private void showDeleteMemberDialog() {
        memberDialog = new MemberSelectDialog(this);
        memberDialog.setHeader("删除成员");
        memberDialog.setMembers(members);
        memberDialog.setOnSelectListener(new UserSelectDialog.OnSelectListener() {
            @Override
            public void onSelected(int pos, final List<UGCSender> selected) {
                if (pos == -1 && selected != null && selected.size() > 0) {
                    String label = buildDeleteConfirmText(selected);
                    confirmDialog = DialogUtils.generateDialog(GroupSettingActivity.this, label, "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming closes both dialogs before the delete request starts.
                            // Cancelling closes only the confirm dialog, so the picker stays open
                            // for another choice.
                            confirmDialog.dismiss();
                            memberDialog.dismiss();
                            removeMembers(selected);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
            }
        });
        memberDialog.show();
    }

    /**
     * Builds the request from each selected sender's uid. The request type is the same one used
     * for adding members.
     */
    private void removeMembers(List<UGCSender> members) {
        List<String> jids = new ArrayList<>();
        for (UGCSender sender : members) {
            jids.add(sender.uid);
        }
        GroupAddMembersReq req = new GroupAddMembersReq();
        req.groupId = groupId;
        req.memberList = jids;
        new GroupApi().deleteGroupMembers(req, new UICallBack<BaseResult>() {
            @Override
            public void onUICallBack(BaseResult baseResult) {
                if (baseResult != null && baseResult.isSuccess()) {
                    showToast("删除成员成功");
                    // After the server accepts the delete, the members are reloaded through
                    // GroupCache and the screen waits on a progress dialog until the reload
                    // returns.
                    showProgressDialog("更新群数据");
                    GroupCache.loadMembers(group, new GroupCache.ResultCallback<Group>() {
                        @Override
                        public void onGet(Group o) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    adapter.notifyDataSetChanged();
                                    // Same rows-of-six height as in onCreate, rounded up over
                                    // members plus the add cell, recomputed because the member
                                    // count changed.
                                    int v = (GroupSettingActivity.this.members.size() + 1) / 6;
                                    v += (GroupSettingActivity.this.members.size() + 1) % 6 == 0 ? 0 : 1;
                                    int height = DisplayUtils.dip2px(GroupSettingActivity.this, v * 49);
                                    gridView.getLayoutParams().height = height;
                                    avatarView.setMembers(group.members, 0);
                                    nameView.setText(GroupCache.buildGroupTitle(group) + "(" + group.members.size() + ")");
                                    groupNumView.setText("群成员(" + group.members.size() + ")");
                                }
                            });
                        }

                        @Override
                        public void onFail(String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    showToast("更新群数据失败");
                                }
                            });
                        }
                    });
                }
            }

            @Override
            protected void onTipError(String errMsg) {
                super.onTipError(errMsg);
                showToast("删除失败");
            }
        });
    }

    /**
     * Expects a non-empty list, since it reads the first element without a check; both callers
     * check size before calling.
     */
    private String buildDeleteConfirmText(List<UGCSender> members) {
        String labelStr = null;
        // One name gives a plain question. For two or three, every name is joined with the list
        // separator and the count is appended. For five members A to E, it shows A, B and C, then
        // a marker and the count 5.
        if (members.size() == 1) {
            labelStr = "确定要删除" + members.get(0).uname + "？";
        } else {
            StringBuilder builder = new StringBuilder("确定要删除");
            builder.append(members.get(0).uname);
            if (members.size() <= 3) {
                for (int i = 1; i < members.size(); i++) {
                    builder.append("、").append(members.get(i).uname);
                }
                builder.append(members.size()).append("位群成员?");
                labelStr = builder.toString();
            } else {
                // Only the first three names are listed past three members, which keeps the dialog
                // text short.
                for (int i = 1; i < 3; i++) {
                    builder.append("、").append(members.get(i).uname);
                }
                builder.append("等").append(members.size()).append("位群成员?");
                labelStr = builder.toString();
            }
        }
        return labelStr;
    }

    /**
     * Returns without showing anything until the group has loaded, because the exclusion list is
     * built from its members.
     */
    private void showAddMemberDialog() {
        if (group == null) {
            return;
        }
        memberDialog = new MemberSelectDialog(this);
        // Current member jids are excluded, so the picker offers only people who are not yet in
        // the group.
        List<String> exclude = new ArrayList<>();
        if (group.members != null) {
            for (GroupMember groupMember : group.members) {
                exclude.add(groupMember.jid);
            }
        }
        memberDialog.setExcludedIds(exclude);
        memberDialog.setOnSelectListener(new UserSelectDialog.OnSelectListener() {
            @Override
            public void onSelected(int pos, final List<UGCSender> selected) {
                // The picker is dismissed on every selection callback, before checking whether pos
                // is -1 and the selection is non-empty.
                memberDialog.dismiss();
                if (pos == -1 && selected != null && selected.size() > 0) {
                    List<String> jids = new ArrayList<>();
                    for (UGCSender sender : selected) {
                        jids.add(sender.uid);
                    }
                    GroupAddMembersReq req = new GroupAddMembersReq();
                    req.groupId = groupId;
                    req.memberList = jids;
                    // On success the members are reloaded and the grid and header are refreshed
                    // the same way as after a delete. On failure a toast is shown after the super
                    // method's error handling.
                    new GroupApi().addGroupMembers(req, new UICallBack<BaseResult>() {
                        @Override
                        public void onUICallBack(BaseResult baseResult) {
                            if (baseResult != null && baseResult.isSuccess()) {
                                showToast("添加成员成功");
                                showProgressDialog("更新群数据");
                                GroupCache.loadMembers(group, new GroupCache.ResultCallback<Group>() {
                                    @Override
                                    public void onGet(Group o) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                adapter.notifyDataSetChanged();
                                                // Recomputes the grid height with the same formula:
                                                // members plus one cell, six per row, 49dp per row.
                                                int v = (members.size() + 1) / 6;
                                                v += (members.size() + 1) % 6 == 0 ? 0 : 1;
                                                int height = DisplayUtils.dip2px(GroupSettingActivity.this, v * 49);
                                                gridView.getLayoutParams().height = height;
                                                avatarView.setMembers(group.members, 0);
                                                nameView.setText(GroupCache.buildGroupTitle(group) + "(" + group.members.size() + ")");
                                                groupNumView.setText("群成员(" + group.members.size() + ")");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                showToast("更新群数据失败");
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        protected void onTipError(String errMsg) {
                            super.onTipError(errMsg);
                            showToast("添加成员失败");
                        }
                    });
                }
            }
        });
        memberDialog.show();
    }

    /**
     * Feeds the member grid from the activity's members field and adds one add cell, plus one kick
     * cell when owner is set.
     */
    private class GroupMemberAdapter extends BaseAdapter {

        /**
         * Set from the group owner check. It changes getCount, so notifyDataSetChanged is needed
         * for the grid to pick it up.
         */
        private boolean owner;

        public void setOwner(boolean owner) {
            this.owner = owner;
        }

        @Override
        public int getCount() {
            // A null member list still yields one cell (the add cell). Four members with owner set
            // gives six cells: four avatars, add and kick.
            int res = members == null ? 1 : (members.size() + 1);
            if (owner) {
                res += 1;
            }
            return res;
        }

        @Override
        public Object getItem(int i) {
            return getMember(i);
        }


        /**
         * Returns null for any position past the last member, which covers the add and kick cells.
         */
        public GroupMember getMember(int position) {
            GroupMember date = null;
            if (members != null && position <= members.size() - 1) {
                date = members.get(position);
            }
            return date;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            // Only type 0 reads members.get(position); types 1 and 2 are static buttons whose
            // image is set once when the view is created.
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    // The avatar layout is inflated with the grid as parent without attaching it,
                    // then sized to a 43dp square.
                    CircularImageView imageView = (CircularImageView) inflater.inflate(R.layout.item_avatar, parent, false);
                    int width = DisplayUtils.dip2px(getContext(), 43);
                    imageView.getLayoutParams().width = width;
                    imageView.getLayoutParams().height = width;
                    v = imageView;
                } else {
                    // A recycled view can be reused as-is because getViewTypeCount reports three
                    // types, so the grid hands back a view of the same type.
                    v = convertView;
                }
                AvatarLoader.loadAvatar((ImageView) v, members.get(position));
            } else {
                if (getItemViewType(position) == 1) {
                    if (convertView == null) {
                        // The button cells are built in code with AbsListView layout params, as a
                        // GridView cell needs, at the same 43dp size as the avatars.
                        ImageView imageView = new ImageView(getContext());
                        v = imageView;
                        int width = DisplayUtils.dip2px(getContext(), 43);
                        imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                        imageView.setImageResource(R.drawable.chat_button_add_member_selector);
                    } else {
                        v = convertView;
                    }
                } else {
                    if (convertView == null) {
                        ImageView imageView = new ImageView(getContext());
                        v = imageView;
                        int width = DisplayUtils.dip2px(getContext(), 43);
                        imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                        imageView.setImageResource(R.drawable.chat_button_kick_selector);
                    } else {
                        v = convertView;
                    }
                }
            }
            return v;
        }

        @Override
        public int getViewTypeCount() {
            // Three types: avatar, add button, kick button.
            return 3;
        }

        // 0: member avatar, 1: add button, 2: kick button
        @Override
        public int getItemViewType(int position) {
            int type = 0;
            // A null list makes every position an add cell. Otherwise the position equal to the
            // member count is the add cell, and the next one is the kick cell, which getCount
            // shows only for the owner.
            if (members == null || (members.size() == position)) {
                type = 1;
            } else if (members.size() + 1 == position) {
                type = 2;
            }
            return type;
        }

    }
}
