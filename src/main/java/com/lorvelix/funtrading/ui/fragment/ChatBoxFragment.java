/*
 * Shows the message inbox: a list of mailbox rows, plus friend-count and group-count header rows
 * that open the friend and group list screens. Rows of mail_type 0 are keyed by a user jid and
 * rows of mail_type 1 by a group id, and rows are always matched on both fields. While the
 * fragment is resumed, messageHandler is registered with several observables and MessageEngine.
 * The codes it receives either reload everything, re-read one row from the database, or remove one
 * group row. reloadData reads rows from MailBoxDAO on a BackgroundTask. It then starts two
 * follow-up tasks that fill in user details and missing group names from the network and rebind
 * each changed row on the UI thread.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.app.AppContainer;
import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdGroupMsgDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.ChatAdapter;
import com.lorvelix.funtrading.adapter.ChatBoxAdapter;
import com.lorvelix.funtrading.ui.activity.FriendActivity;
import com.lorvelix.funtrading.ui.activity.GroupListActivity;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.RelationUsersResult;
import com.lorvelix.network.http.data.result.UserInfoMapResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The host activity must be a QDActivity, because onCreateViewLazy and setupViews cast
 * getActivity() to it.
 */
public class ChatBoxFragment extends LazyFragment {
    @AndroidView(R.id.iv_left)
    private ImageView backIcon;
    @AndroidView(R.id.tv_title)
    private TextView titleView;
    @AndroidView(R.id.recyclerview)
    private RecyclerView recyclerView;
    @AndroidView(R.id.mail_empty_view)
    private View emptyView;
    @AndroidView(R.id.main_content)
    private View mainContent;
    @AndroidView(R.id.top_layout)
    private View topLayout;
    @AndroidView(R.id.group_layout)
    private View groupLayout;
    @AndroidView(R.id.tv_my_group)
    private TextView myGroupText;
    @AndroidView(R.id.tv_my_friend)
    private TextView myFriendText;

    /**
     * Created in setupViews and given mailBoxes. The code that edits the list notifies it after
     * each edit.
     */
    private ChatBoxAdapter adapter;
    /**
     * Rows on screen, in the order MailBoxDAO.queryMailBoxList returns them. Indices into this
     * list are the adapter positions passed to every notify call here.
     */
    private List<MailBox> mailBoxes = new ArrayList<>();

    /**
     * Kept in a field so the item listener built along with it can dismiss it. Each long click
     * replaces it.
     */
    Dialog longClickDialog;
    /**
     * Shared by both header rows: top_layout opens FriendActivity and group_layout opens
     * GroupListActivity. Any other view id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_layout:
                    Intent intent = new Intent(getActivity(), FriendActivity.class);
                    startActivity(intent);
                    break;
                case R.id.group_layout:
                    intent = new Intent(getActivity(), GroupListActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Handles the events from the sources registered in onResumeLazy. Only the codes in the cases
     * below do anything; any other code is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 264 carries a mail id in obj. A null or empty id is ignored; otherwise only
                // that one row is re-read.
                case 264:
                    String mailId = (String) msg.obj;
                    if (!TextUtils.isEmpty(mailId)) {
                        refreshMailBox(mailId);
                    }
                    break;
                // These two codes and 801 below all rebuild the whole list and both header counts.
                case 260:
                case 262:
                    reloadData();
                    break;
                case 801:
                    reloadData();
                    break;
                // obj is a JSON string. Only the first group row (mail_type 1) whose mail_id
                // equals group_id is removed and reported. An empty group_id or an empty list does
                // nothing, and a parse error is caught and printed.
                case 4213:
                    String data = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(data);
                        String gid = object.optString("group_id");
                        if (!TextUtils.isEmpty(gid) && null != mailBoxes && mailBoxes.size() > 0) {
                            for (int i = 0; i < mailBoxes.size(); i++) {
                                MailBox mailBox = mailBoxes.get(i);
                                if (mailBox.mail_type == 1 && mailBox.mail_id.equals(gid)) {
                                    mailBoxes.remove(i);
                                    if (adapter != null) {
                                        adapter.notifyItemRemoved(i);
                                        // Rebinds the rows from i onward so their positions stay
                                        // current after the removal.
                                        adapter.notifyItemRangeChanged(i, mailBoxes.size());
                                    }
                                    // The toast tells the user they were removed from the group by
                                    // nickname. The group is named by group_name, or by its id
                                    // when that is empty: with an empty group_name and gid 42, the
                                    // text names group 42.
                                    String nikeName = object.optString("nickname");
                                    String groupName = object.optString("group_name");
                                    StringBuilder toastContent = new StringBuilder();
                                    toastContent.append("你已经被\"").append(nikeName).append("\"从群\"");
                                    if (TextUtils.isEmpty(groupName)) {
                                        toastContent.append(gid);
                                    } else {
                                        toastContent.append(groupName);
                                    }
                                    toastContent.append("\"中踢出");
                                    ToastUtils.show(getActivity(), toastContent.toString(), Toast.LENGTH_SHORT);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Re-reads one row from MailBoxDAO. The first row whose mail_id matches, whatever its type,
     * decides the mail_type used for the query.
     */
    private void refreshMailBox(final String mail_id) {
        int found = -1;
        for (int i = 0; i < mailBoxes.size(); i++) {
            if (mailBoxes.get(i).mail_id.equals(mail_id)) {
                found = i;
                break;
            }
        }

        // found stays -1 when no row has this id. In that case nothing is queried or notified.
        if (found < 0) {
            return;
        }
        final int mailType = mailBoxes.get(found).mail_type;
        // The query runs on a BackgroundTask, and the list may be reloaded before it returns. That
        // is why onPostExecute looks the position up again instead of reusing found.
        new BackgroundTask() {
            MailBox mailBox;

            @Override
            protected void doInBackground() {
                mailBox = MailBoxDAO.queryByMailIdType(mail_id, mailType);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // Matches on both id and type. If the row is gone, nothing happens. If the query
                // returned null, the old row is kept but is still rebound.
                int index = indexOfMailBox(mail_id, mailType);
                if (index >= 0) {
                    if (null != mailBox) {
                        mailBoxes.set(index, mailBox);
                    }
                    adapter.notifyItemChanged(index);
                }
            }
        }.execute();
    }


    /**
     * Called on resume and for codes 260, 262 and 801. The rows and the two counts are requested
     * separately, so they can finish in any order.
     */
    private void reloadData() {
        loadMailBoxes();
        loadFriendCount();
        loadGroupCount();
    }

    /**
     * On success the label shows how many groups GroupCache returns; a list of 3 groups shows 3.
     * On failure the count is left blank and only the fixed label remains.
     */
    private void loadGroupCount() {
        GroupCache.fetchGroups(new GroupCache.ResultCallback<List<Group>>() {
            @Override
            public void onGet(List<Group> result) {
                showGroupCount(result);
            }

            @Override
            public void onFail(String reason) {
                setGroupTitle("");
            }

            public void showGroupCount(List<Group> groups) {
                setGroupTitle("" + groups.size());
            }
        });
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it. The label is a fixed prefix, a
     * space, then the title.
     */
    private void setGroupTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myGroupText.setText("我的群聊 " + title);
            }
        });
    }

    /**
     * Asks UserRequest for the friend list and shows result.count. A null result or an unwired
     * view leaves the label unchanged. A failure is only logged under tag.
     */
    private void loadFriendCount() {
        new UserRequest().getFriends(new NetCallback() {
            @Override
            public void onSuccess(final Object t) {
                applyFriendCount((RelationUsersResult) t);
            }

            public void applyFriendCount(final RelationUsersResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != myFriendText && null != result) {
                            myFriendText.setText("我的好友 " + result.count);
                        }
                    }
                });
            }

            @Override
            public void onFailed(Object error) {
                onFriendCountFailed((String) error);
            }

            public void onFriendCountFailed(String error) {
                Logger.d(tag, "getFriendNumberError:" + error);
            }
        });
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_chatbox, null, false);
        setContentView(view);

        QDActivity activity = (QDActivity) getActivity();
        // fl_main gets a top margin equal to the status bar height, so its content starts below
        // the bar.
        View flMain = view.findViewById(R.id.fl_main);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) flMain.getLayoutParams();
        lp.setMargins(0, activity.getTintManager().getStatusBarHeight(), 0, 0);
        AndroidAutowire.autowireFragment(this, ChatBoxFragment.class, view, activity);
        setupViews();

    }

    /**
     * Hides the back icon, sets the title, wires the two header clicks, and sets up the list with
     * its long-click menu and a vertical LinearLayoutManager.
     */
    private void setupViews() {
        backIcon.setVisibility(View.GONE);
        titleView.setText(R.string.message);

        topLayout.setOnClickListener(clickListener);
        groupLayout.setOnClickListener(clickListener);

        adapter = new ChatBoxAdapter((QDActivity) getActivity());
        adapter.setItems(mailBoxes);
        // A long press opens a list dialog built from long_click_items_msg. Item 0 deletes the
        // pressed row; any other item only closes the dialog.
        adapter.setLongClickListener(new ChatAdapter.MsgLongClickListener() {
            @Override
            public void onMessageLongClick(RecyclerView.ViewHolder holder, Object msg) {
                List<String> items = Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg));
                // The mailbox is captured when the long click happens. Its current position is
                // looked up when a dialog item is chosen.
                final MailBox target = (MailBox) msg;
                longClickDialog = DialogUtils.generateListDialog(getActivity(), items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                        if (position2 == 0) {
                            longClickDialog.dismiss();
                            // The row is removed from the screen only if it is still in the list.
                            // deleteMailBox runs either way, deleting the stored mailbox and its
                            // messages.
                            int position = indexOfMailBox(target.mail_id, target.mail_type);
                            if (position >= 0) {
                                mailBoxes.remove(position);
                                adapter.notifyItemRemoved(position);
                                // Rebinds every row after the removed one so their positions
                                // update. The count runs from position to the end; for example, 6
                                // items left and position 2 gives 4.
                                adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                            }
                            deleteMailBox(target);
                        } else {
                            longClickDialog.dismiss();
                        }
                    }
                });
                longClickDialog.show();

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Deletes on a BackgroundTask, first the mailbox row and then its messages. mail_type 0
     * deletes through QdOneMsgDAO by jid. Any other type goes through QdGroupMsgDAO, so mail_id
     * must parse as a long there or Long.parseLong throws.
     */
    private void deleteMailBox(final MailBox mailBox) {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                MailBoxDAO.deleteMailBox(mailBox.mail_id, mailBox.mail_type);
                if (mailBox.mail_type == 0) {
                    QdOneMsgDAO.deleteMsgByJid(mailBox.mail_id);
                } else {
                    QdGroupMsgDAO.deleteMsgByGid(Long.parseLong(mailBox.mail_id));
                }
            }
        }.execute();
    }

    /**
     * Registers messageHandler with five sources before reloading, so events sent while the load
     * runs are still handled. onPauseLazy must remove it from the same five.
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        AppContainer.getInstance().friendObservable.addHandler(messageHandler);
        MessageEngine.getInstance().addHandler(messageHandler);
        AppContainer.getInstance().mailObservable.addHandler(messageHandler);
        AppContainer.getInstance().msgObservable.addHandler(messageHandler);
        AppContainer.getInstance().groupObservable.addHandler(messageHandler);
        reloadData();
    }

    /**
     * Mirrors onResumeLazy. After this call the handler no longer receives from these five sources
     * until the next resume.
     */
    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        AppContainer.getInstance().friendObservable.removeHandler(messageHandler);
        MessageEngine.getInstance().removeHandler(messageHandler);
        AppContainer.getInstance().mailObservable.removeHandler(messageHandler);
        AppContainer.getInstance().msgObservable.removeHandler(messageHandler);
        AppContainer.getInstance().groupObservable.removeHandler(messageHandler);
    }

    /**
     * Linear search for the first row that matches both mail_type and mail_id; returns -1 when no
     * row does. The type check keeps a jid row and a group row with the same id string apart.
     */
    private int indexOfMailBox(String mailId, int mailType) {
        for (int i = 0; i < mailBoxes.size(); i++) {
            MailBox mailBox = mailBoxes.get(i);
            if (mailBox.mail_type == mailType && mailBox.mail_id.equals(mailId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Empties the list at once and reports the whole old range as removed, so stale rows disappear
     * while the query runs. For example, 5 rows gives notifyItemRangeRemoved(0, 5).
     */
    private void loadMailBoxes() {
        if (mailBoxes.size() > 0) {
            int size = mailBoxes.size();
            mailBoxes.clear();
            adapter.notifyItemRangeRemoved(0, size);
        }
        new BackgroundTask() {
            List<MailBox> loaded;

            @Override
            protected void doInBackground() {
                // Runs off the UI thread and only reads the database. mailBoxes is filled on the UI
                // thread in onPostExecute, then fetchUserInfos and fetchGroupNames each start their
                // own task that reads it. Tasks run in turn, so a reload queued behind another
                // replaces its rows instead of adding to them.
                loaded = MailBoxDAO.queryMailBoxList();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // Clears again before adding, so rows added between the first clear and this point
                // are replaced, not doubled.
                mailBoxes.clear();
                mailBoxes.addAll(loaded);
                adapter.notifyDataSetChanged();
                // Both fetches read the rows just loaded, so they have to start after addAll.
                fetchUserInfos();// 拉取最新的头像、昵称
                fetchGroupNames();
                // An empty result shows emptyView and hides mainContent; one or more rows do the
                // reverse.
                emptyView.setVisibility(mailBoxes.size() == 0 ? View.VISIBLE : View.GONE);
                mainContent.setVisibility(mailBoxes.size() == 0 ? View.GONE : View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Fills in names for group rows (mail_type 1) whose name is empty, with one
     * GroupCache.getGroup call per row. A failure leaves that name empty.
     */
    private void fetchGroupNames() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                List<String> mailIds = new ArrayList<>();
                for (MailBox mailBox : mailBoxes) {
                    if (mailBox.mail_type == 1 && TextUtils.isEmpty(mailBox.name)) {
                        mailIds.add(mailBox.mail_id);
                    }
                }
                if (mailIds.size() > 0) {
                    for (final String mailId : mailIds) {
                        // mail_id is parsed as a long here, so a group row whose id is not numeric
                        // makes Long.parseLong throw inside the task.
                        GroupCache.getGroup(Long.parseLong(mailId), new GroupCache.ResultCallback<Group>() {
                            @Override
                            public void onGet(Group group) {
                                applyGroup(group);
                            }

                            @Override
                            public void onFail(String reason) {

                            }

                            public void applyGroup(Group group) {
                                // A group with no name gets a title from
                                // GroupCache.buildGroupTitle before it is copied to the row.
                                if (TextUtils.isEmpty(group.name)){
                                    group.name = GroupCache.buildGroupTitle(group);
                                }
                                // Only the in-memory row is renamed; nothing here writes the name
                                // to the database.
                                for (int i = 0; i < mailBoxes.size(); i++) {
                                    final MailBox mailBox = mailBoxes.get(i);
                                    if (mailBox.mail_type == 1 && mailBox.mail_id.equals(mailId)) {
                                        mailBox.name = group.name;
                                        if (null != getActivity()) {
                                            final int finalI = i;
                                            // The name is set on whatever thread the callback runs
                                            // on, but the rebind is posted to the UI thread.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.notifyItemChanged(finalI);
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }.execute();
    }


    /**
     * Refreshes details for every mail_type 0 row with one getUserInfos request over all their
     * jids. With no such rows no request is made, and a failure changes nothing.
     */
    private void fetchUserInfos() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                List<String> jids = new ArrayList<>();
                for (MailBox mailBox : mailBoxes) {
                    if (mailBox.mail_type == 0) {
                        jids.add(mailBox.mail_id);
                    }
                }
                if (jids.size() > 0) {
                    new UserRequest().getUserInfos(jids, new NetCallback() {
                        @Override
                        public void onSuccess(final Object t) {
                            applyUserInfos((UserInfoMapResult) t);
                        }

                        public void applyUserInfos(UserInfoMapResult result) {
                            if (null != result && null != result.infos && result.infos.size() > 0) {

                                for (Map.Entry<String, UserInfo> entry : result.infos.entrySet()) {
                                    UserInfo info = entry.getValue();
                                    // Each returned info also updates UserInfoCache2, even when no
                                    // row matches it.
                                    UserInfoCache2.getInstance().updateUserInfo(info);

                                    // Room ids, vip flags and gender are always overwritten from
                                    // the server. The name and icon follow the rules below.
                                    for (int i = 0; i < mailBoxes.size(); i++) {
                                        final MailBox mailBox = mailBoxes.get(i);
                                        if (mailBox.mail_type == 0 && mailBox.mail_id.equals(info.jid)) {
                                            mailBox.curr_room = info.last_room_id;
                                            mailBox.own_room = info.own_room_id;
                                            mailBox.vip = info.vip;
                                            mailBox.vvip = info.vvip;
                                            mailBox.gender = info.gender;
                                            // A row's own name wins; the server name is used only
                                            // when the row has none.
                                            if (TextUtils.isEmpty(mailBox.name) && !TextUtils.isEmpty(info.getName())) {
                                                mailBox.name = info.getName();
                                            }

                                            // The icon is replaced by a non-empty server avatar
                                            // when it is empty or different. The new
                                            // icon is also saved through MailBoxDAO, so the next
                                            // load reads it.
                                            if (!TextUtils.isEmpty(info.avatar) && (TextUtils.isEmpty(mailBox.icon) || !mailBox.icon.equals(info.avatar))) {
                                                mailBox.icon = info.avatar;
                                                MailBoxDAO.updateAvatar(mailBox.mail_id, mailBox.mail_type, mailBox.icon);
                                                Logger.log(BackgroundTask.TAG, "update_mailbox_avatar,name:" + mailBox.name);
                                            }

                                            // The rebind runs on the UI thread, and the search
                                            // stops at the first matching row.
                                            if (null != getActivity()) {
                                                final int finalI = i;
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyItemChanged(finalI);
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(Object error) {
                            onUserInfoFailed((String) error);
                        }

                        public void onUserInfoFailed(String error) {

                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Returns a new array on each call. For type 1 it holds 19 ids, from 100132001 to 100132020
     * without 100132015. For any other type it holds only 100132015.
     */
    public static int[] getIdsByType(int type) {
        int[] matched = (type == 1 ?
                new int[]{100132001, 100132002, 100132003, 100132004, 100132005, 100132006, 100132007, 100132008, 100132009,
                          100132010, 100132011, 100132012, 100132013, 100132014, 100132016, 100132017, 100132018, 100132019, 100132020}
                :
                new int[]{100132015});
        return matched;
    }

}
