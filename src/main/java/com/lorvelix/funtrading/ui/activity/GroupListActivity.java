package com.lorvelix.funtrading.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.app.AppContainer;
import com.lorvelix.cache.GroupCache;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.UGCSender;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.GroupListAdapter;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupInfoResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.dialog.BaseUserDialog;
import com.lorvelix.ui.dialog.UserSelectDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的群聊
 */
public class GroupListActivity extends QDActivity {

    private View emptyView;

    private RecyclerView recyclerView;

    private HashMap<String, MailBox> mailBoxMap = new HashMap<>();

    private List<Group> groups;

    private boolean loading;
    private boolean loaded;

    private UserSelectDialog dialog;

    /** A group was made or left: the list is loaded again from the server. */
    private Handler groupListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GroupCache.fetchGroups(new GroupCache.ResultCallback<List<Group>>() {
                @Override
                public void onGet(List<Group> result) {
                    showGroups(result);
                }

                @Override
                public void onFail(String err) {
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        getTintManager().setStatusBarTintColor(0);
        setStatusBarWhiteMode();
        setupViews();
        loadGroups();
        AppContainer.getInstance().groupListNotifier.addHandler(groupListHandler);
        AppContainer.getInstance().groups.addHandler(groupListHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContainer.getInstance().groupListNotifier.removeHandler(groupListHandler);
        AppContainer.getInstance().groups.removeHandler(groupListHandler);
    }

    private void setupViews() {
        ImageView leftView = (ImageView) findViewById(R.id.iv_left);
        leftView.setVisibility(View.VISIBLE);
        leftView.setImageResource(R.drawable.tab_button_return_selector);
        leftView.setOnClickListener(clickListener);

        ImageView rightView = (ImageView) findViewById(R.id.iv_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setImageResource(R.drawable.msg_button_chat_selector);
        rightView.setOnClickListener(clickListener);

        ((TextView) findViewById(R.id.tv_title)).setText("我的群聊");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.tv_empty);

        GroupListAdapter groupListAdapter = new GroupListAdapter() {
            @Override
            protected List<Group> getGroups() {
                if (!loading && !loaded && groups == null) {
                    loadGroups();
                    return null;
                } else {
                    return groups;
                }
            }

            @Override
            protected MailBox getMailBox(long gid) {
                return mailBoxMap.get(String.valueOf(gid));
            }

            @Override
            public void onItemClick(View view) {
                int position = recyclerView.getChildAdapterPosition(view);
                Group group = groups.get(position);
                if (group != null) {
                    GroupChatActivity.start(getContext(), null, String.valueOf(group.groupId));
                }
            }
        };
        recyclerView.setAdapter(groupListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void showGroups(final List<Group> groups) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                GroupListActivity.this.groups = groups;
                if (groups == null || groups.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                fetchDefaultNames();
            }
        });
    }

    private void fetchDefaultNames() {
        if (groups != null) {
            int count = groups.size();
            for (int i = 0; i < count; i++) {
                final Group group = groups.get(i);
                if (TextUtils.isEmpty(group.name) && TextUtils.isEmpty(group.defaultName)) {
                    final int position = i;
                    GroupCache.getGroupTitle(group.groupId, new GroupCache.ResultCallback() {
                        @Override
                        public void onGet(Object o) {
                            String title = (String) o;
                            handleTitle(title);
                        }

                        @Override
                        public void onFail(String message) {

                        }

                        public void handleTitle(final String title) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    group.defaultName = title;
                                    recyclerView.getAdapter().notifyItemChanged(position);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    private void loadGroups() {
        loading = true;
        loaded = false;
        GroupCache.getCachedGroups(new GroupCache.ResultCallback() {
            @Override
            public void onGet(Object o) {
                List<Group> glist = (List<Group>) o;
                handleGroups(glist);
            }

            @Override
            public void onFail(String message) {
                showGroups(null);
            }

            public void handleGroups(List<Group> glist) {
                showGroups(glist);
            }
        });
    }

    private Context getContext() {
        return this;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.iv_right:
                    showCreateGroupDialog();
                    break;
            }
        }
    };

    private void showCreateGroupDialog() {
        dialog = new UserSelectDialog(getContext());
        dialog.multiSelect = true;
        dialog.setOnSelectListener(new BaseUserDialog.OnSelectListener() {
            @Override
            public void onSelect(int type, final List<UGCSender> users) {
                dialog.dismiss();
                if (type == DialogInterface.BUTTON_POSITIVE && users != null && users.size() > 0) {
                    showProgressDialog("");
                    String defaultName = "" + (new Date().getTime());
                    String[] uids = new String[users.size()];
                    for (int i = 0; i < users.size(); i++) {
                        uids[i] = users.get(i).uid;
                    }
                    UserRequest userRequest = new UserRequest();
                    userRequest.createGroup("", defaultName, uids, new NetCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            GroupInfoResult gir = (GroupInfoResult) o;
                            onCreateSuccess(gir);
                        }

                        @Override
                        public void onFailed(Object o) {
                            String message = (String) o;
                            onCreateFailed(message);
                        }

                        public void onCreateSuccess(GroupInfoResult gir) {
                            if (gir != null) {
                                final Group group = gir.info;
                                group.members = new ArrayList<>();
                                group.members.addAll(gir.member_list);
                                GroupCache.cacheGroup(group);
                                AppContainer.getInstance().groupListNotifier.post(null);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        showToast("创建群成功");
                                        GroupChatActivity.start(getContext(), null, "" + group.groupId);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        showToast("创建群失败");
                                    }
                                });
                            }
                        }

                        public void onCreateFailed(String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    showToast("创建群失败");
                                }
                            });
                        }
                    });
                }
            }
        });
        dialog.show();
    }
}
