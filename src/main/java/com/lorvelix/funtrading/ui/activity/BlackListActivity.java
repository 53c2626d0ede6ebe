/*
 * Shows the user's blacklist with a nickname search and lets the user remove entries locally
 * before sending the removals to the server. blackList holds the entries loaded in onCreate,
 * filteredList holds the ones matching the search text that BlackListAdapter displays, and
 * removedList collects the entries deleted on this screen. The right toolbar button is a two-step
 * control: the first tap enters edit mode and shows a delete button on each row; after a deletion,
 * a second tap calls syncBlackList. Pressing back with unsaved deletions asks whether to save
 * them.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.BlackListResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.utils.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends QDActivity {

    private ListView listView;
    private TextView rightButton;
    private EditText searchEdit;
    private View searchView;

    private BlackListAdapter adapter;
    private TextView emptyView;

    private Dialog saveDialog;

    private List<UserInfo> blackList;
    private List<UserInfo> filteredList;
    private List<UserInfo> removedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_18181a));
        setStatusBarWhiteMode();
        setContentView(R.layout.layout_black_list);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("黑名单");
        findViewById(R.id.iv_left).setOnClickListener(toolbarListener);

        rightButton = (TextView) findViewById(R.id.tv_right);
        rightButton.setText("解除");
        rightButton.setEnabled(true);
        rightButton.setOnClickListener(toolbarListener);
        rightButton.setVisibility(View.VISIBLE);

        searchEdit = (EditText) findViewById(R.id.et);
        listView = (ListView) findViewById(R.id.list_view);
        searchView = findViewById(R.id.view_search);
        emptyView = (TextView) findViewById(R.id.empty_view);

        adapter = new BlackListAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // The screen starts unselected, meaning view mode, with the button hidden until
        // refreshList finds at least one entry.
        rightButton.setSelected(false);
        rightButton.setVisibility(View.INVISIBLE);

        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit to the search text filters the list again. Before the load finishes,
                // refreshList returns early.
                refreshList();
            }
        });

        // load list
        new UserRequest().getBlackList(false, new UICallBack() {
            @Override
            public void onUICallBack(Object data) {
                handleBlackList((BlackListResult) data);
            }

            public void handleBlackList(BlackListResult result) {
                if (result != null && result.isSuccess()) {
                    blackList = result.blacklists;
                    // filteredList is created only once the load succeeds, so refreshList treats a
                    // null filteredList as "not loaded yet".
                    filteredList = new ArrayList<UserInfo>(blackList.size());
                    refreshList();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Selected and enabled together mean edit mode with at least one deletion. Entering edit
        // mode disables the button, and only a row deletion enables it again.
        if (rightButton.isSelected() && rightButton.isEnabled() == true) {
            // The dialog is built on the first back press in this state and reused after that.
            if (saveDialog == null) {
                saveDialog = DialogUtils.generateDialog(this, "是否保存这次的操作", "保存", "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The activity finishes once the sync succeeds; on error it stays
                                // open.
                                saveDialog.dismiss();
                                syncBlackList();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel closes the screen without syncing, which discards the
                                // local removals.
                                finish();
                            }
                        });
            }
            saveDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private void syncBlackList() {
        // removedList is non-null here because both callers need the button enabled in edit mode,
        // and a disabled view receives no clicks.
        String[] ids = new String[removedList.size()];
        for (int i = 0; i < removedList.size(); i++) {
            ids[i] = removedList.get(i).jid;
        }
        showProgressDialog("同步中...");
        UserRequest userRequest = new UserRequest();
        userRequest.removeFromBlacklist(ids, new UICallBack() {
            @Override
            public void onUICallBack(Object data) {
                handleSyncResult((BaseResult) data);
            }

            public void handleSyncResult(BaseResult result) {
                dismissProgressDialog();
                // If the result is not a success, the screen stays open; onTipError shows the
                // server's message instead.
                if (result != null && result.isSuccess()) {
                    finish();
                    ToastUtils.showSuccess(BlackListActivity.this, "已保存", Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void onTipError(String msg) {
                ToastUtils.show(BlackListActivity.this, msg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void refreshList() {
        // the list is not loaded yet
        if (filteredList == null) {
            return;
        }
        filteredList.clear();
        // The match is a case-sensitive substring test on nickname. A key of "ab" matches "cab"
        // but not "AB".
        if (searchEdit.getText().length() > 0) {
            if (blackList != null) {
                String key = searchEdit.getText().toString();
                for (int i = 0; i < blackList.size(); i++) {
                    UserInfo userInfo = blackList.get(i);
                    if (userInfo.nickname.contains(key)) {
                        filteredList.add(userInfo);
                    }
                }
            }
        } else {
            // An empty search shows every loaded entry.
            filteredList.addAll(blackList);
        }
        // The right button depends on the filtered count, so a search with no matches hides it
        // even in edit mode.
        if (filteredList.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private View.OnClickListener toolbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    // The second tap, which is possible only after a deletion re-enables the
                    // button, sends the removals.
                    if (v.isSelected()) {
                        syncBlackList();
                    } else {
                        rightButton.setEnabled(false);
                        rightButton.setText("完成");
                        v.setSelected(true);
                        // Rebinding the rows makes getView show the delete buttons now that the
                        // button is selected.
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Holds each row's subviews in the row's tag, so recycled rows skip findViewById.
     */
    private class BlackListItemHolder {
        ImageView avatarView;
        TextView nicknameView;
        View deleteButton;
    }

    private class BlackListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getUserInfo(position);
        }

        @Override
        public int getCount() {
            // Reports zero rows until the first successful load creates filteredList.
            return filteredList == null ? 0 : filteredList.size();
        }

        public UserInfo getUserInfo(int position) {
            return filteredList == null ? null : filteredList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlackListItemHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist, parent, false);
                holder = new BlackListItemHolder();
                holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.btn_avatar);
                holder.deleteButton = convertView.findViewById(R.id.btn_delete);
                convertView.setTag(holder);
            } else {
                holder = (BlackListItemHolder) convertView.getTag();
            }

            UserInfo userInfo = getUserInfo(position);
            // Clears the image left over from a recycled row before loading this user's avatar.
            holder.avatarView.setImageDrawable(null);
            AvatarLoader.loadAvatar(holder.avatarView, userInfo);
            // Delete buttons appear only in edit mode, which the selected state of the right
            // button marks.
            if (rightButton.isSelected()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            // All rows share one listener, which finds its row from the button's parent view.
            holder.deleteButton.setOnClickListener(itemDeleteListener);
            holder.nicknameView.setText(userInfo.getName());
            return convertView;
        }
    }

    private View.OnClickListener itemDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // This expects the delete button to be a direct child of the row view. The position
            // indexes filteredList, which the adapter currently displays.
            int position = listView.getPositionForView((View)v.getParent());
            UserInfo item = adapter.getUserInfo(position);
            if (removedList == null) {
                removedList = new ArrayList<UserInfo>();
            }
            // The entry is removed from both lists, so clearing the search does not bring it back,
            // and it is recorded in removedList for syncBlackList.
            filteredList.remove(item);
            blackList.remove(item);
            removedList.add(item);
            // Enabling the button makes both save paths available: the second toolbar tap and the
            // back-press dialog.
            rightButton.setEnabled(true);
            adapter.notifyDataSetChanged();
        }
    };

}
