/*
 * Friend-picking dialog. On show, if no users are set, it fetches friends from the user cache,
 * drops those whose jid is in excludedIds, and fills the list on the UI thread. OK or cancel is
 * passed to the listener.
 */
package com.lorvelix.ui.dialog;

import android.content.Context;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.db.bean.UGCSender;
import com.lorvelix.db.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks friends. The list is loaded when the dialog is shown, leaving out excludedIds.
 */
public class UserSelectDialog extends BaseUserDialog {

    public interface OnSelectListener {
        void onSelected(int pos, List<UGCSender> selected);
    }

    /**
     * Matched against each friend's jid, and only applied when friends are next loaded.
     */
    protected List<String> excludedIds = new ArrayList<>();
    private BaseUserDialog.OnSelectListener listener;

    public UserSelectDialog(Context context) {
        super(context);
        titleView.setText("选择好友");
    }

    public void setOnSelectListener(BaseUserDialog.OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // super.show runs first so the choice mode is set. A load follows only while users is
        // empty, so a list left empty by filtering is fetched again on the next show.
        super.show();
        if (users.isEmpty()) {
            loadFriends();
        }
    }

    private void loadFriends() {
        UserInfoCache2.getInstance().fetchFriends(new GroupCache.ResultCallback<List<UserInfo>>() {
            @Override
            public void onGet(List<UserInfo> friends) {
                final List<UGCSender> list = new ArrayList<>();
                for (UserInfo friend : friends) {
                    if (!excludedIds.contains(friend.jid)) {
                        list.add(toSender(friend));
                    }
                }
                // setUsers changes the adapter, so it is posted to the view's thread rather than
                // run inside the callback.
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        setUsers(list);
                    }
                });
            }

            @Override
            public void onFail(String err) {
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText("获取好友失败");
                    }
                });
            }
        });
    }

    @Override
    protected void onChoose(int type, List<UGCSender> selected) {
        // Without a listener the choice is dropped; this class never dismisses itself on OK or
        // cancel.
        if (listener != null) {
            listener.onSelect(type, selected);
        }
    }
}
