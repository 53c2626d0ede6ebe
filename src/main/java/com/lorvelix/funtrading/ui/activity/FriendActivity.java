/*
 * Shows the current user's friends in a list sorted with vvip users first, then vip. loadFriends
 * requests pages by offset and pageSize, appends each page to the shared friends list, caches
 * those users and re-sorts. A scroll listener asks for the next page when the last row becomes
 * visible. mHandler stays registered with the message center while the activity lives, and a
 * removal message deletes the matching row in place. The toolbar buttons open user search or close
 * the screen.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.app.AppContainer;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.UserListAdapter;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.RelationUsersResult;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendActivity extends QDActivity implements View.OnClickListener {

    private View noFriendsView;
    private RecyclerView recyclerView;
    private UserListAdapter friendAdapter;

    /**
     * Holds every page loaded so far, in sorted order. Its size is also the offset for the next
     * request.
     */
    private List<UserInfo> friends = new ArrayList<>();

    /**
     * loading stays true from the start of a request until its callback runs on the UI thread, and
     * it blocks further page loads. hasMore is true only when the last page came back full.
     */
    private boolean loading;
    private boolean hasMore;

    private int offset = 0;
    /**
     * A page counts as full only at exactly 1000 users, and only then is another page requested.
     */
    private int pageSize = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTintManager().setStatusBarTintResource(R.color.color_18181a);
        setStatusBarWhiteMode();
        setContentView(R.layout.activity_friend);
        initViews();
        // Registered here and unregistered in onDestroy, so removal messages reach
        // handleContextMessage only while this activity exists.
        AppContainer.getInstance().messageCenter.register(mHandler);
        loadFriends();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContainer.getInstance().messageCenter.unregister(mHandler);
    }

    @Override
    protected void handleContextMessage(Message msg) {
        super.handleContextMessage(msg);
        switch (msg.what) {
            // a friend relation was removed; obj holds the jid
            case 4208:
                String jid = (String) msg.obj;
                removeFriend(jid);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the first friend whose jid matches. notifyItemRemoved drops the row, and
     * notifyItemRangeChanged rebinds the rows that moved up. For example, with 5 friends, removing
     * index 1 leaves 4 and rebinds positions 1 to 3 (start 1, count 3). The empty view is toggled
     * afterwards even when no match was found.
     */
    private void removeFriend(String friendId) {
        if (TextUtils.isEmpty(friendId)) {
            return;
        }
        int position = -1;
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).jid.equals(friendId)) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            friends.remove(position);
            friendAdapter.notifyItemRemoved(position);
            friendAdapter.notifyItemRangeChanged(position, friends.size() - position);
        }
        if (friends.size() == 0) {
            noFriendsView.setVisibility(View.VISIBLE);
        } else {
            noFriendsView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_left);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.drawable.tab_button_return_selector);
        ivBack.setOnClickListener(this);
        ImageView btnAdd = (ImageView) findViewById(R.id.iv_right);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setImageResource(R.drawable.msg_button_add_selector);
        btnAdd.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("我的好友");

        noFriendsView = findViewById(R.id.tv_no_friends);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        friendAdapter = new UserListAdapter(this, 0);
        friendAdapter.setData(friends);
        recyclerView.setAdapter(friendAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // More friends are fetched only while scrolling downward, when the last row is
                // visible, more pages exist and no load is running.
                if (dy > 0) {
                    LinearLayoutManager lm = (LinearLayoutManager) FriendActivity.this.recyclerView.getLayoutManager();
                    int position = lm.findLastVisibleItemPosition();
                    if (position >= lm.getItemCount() - 1) {
                        if (hasMore && !loading) {
                            loadFriends();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sorts in descending order: a larger vvip comes first, and vip breaks ties. For example, lhs
     * vvip 1 against rhs vvip 0 returns -1, so lhs sorts ahead. Collections.sort is stable, so
     * users with equal levels keep the order they arrived in.
     */
    private Comparator<UserInfo> vipComparator = new Comparator<UserInfo>() {
        @Override
        public int compare(UserInfo lhs, UserInfo rhs) {
            if (rhs.vvip == lhs.vvip && rhs.vip == lhs.vip) {
                return 0;
            } else if (rhs.vvip != lhs.vvip) {
                return rhs.vvip - lhs.vvip;
            } else {
                return rhs.vip - lhs.vip;
            }
        }
    };

    private void loadFriends() {
        // The flag is raised before the request, so the scroll listener cannot start a second load
        // while this one runs.
        loading = true;
        new UserRequest().getRelationUsers(SessionManager.getCurrentUser().jid, false, offset, pageSize, new NetCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResult((RelationUsersResult) response);
            }

            @Override
            public void onFailed(Object error) {
                handleError((String) error);
            }

            public void handleResult(final RelationUsersResult response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null ) {
                            // A missing infos list is treated as an empty page, which sets hasMore
                            // to false.
                            if (response.infos == null) {
                                response.infos = new ArrayList<>();
                            }
                            friends.addAll(response.infos);
                            UserInfoCache2.getInstance().cacheUserInfos(response.infos);
                            // For example, a page of 1000 sets hasMore. If the next page then
                            // returns 0, friends stays at 1000 and paging stops.
                            if (response.infos.size() == pageSize) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            // The next page starts after every row already held. The offset counts
                            // rows received, not positions in the sorted order.
                            offset = friends.size();
                            if (friends.size() == 0) {
                                noFriendsView.setVisibility(View.VISIBLE);
                            } else {
                                // The whole list is re-sorted after each page, so users from a
                                // later page can move ahead of earlier rows.
                                Collections.sort(friends, vipComparator);
                                noFriendsView.setVisibility(View.GONE);
                                friendAdapter.notifyDataSetChanged();
                            }
                            friendAdapter.setData(friends);
                        }  else {
                            showToast("获取好友失败");
                        }
                        // Cleared after both a page and a null response, so scrolling can trigger
                        // loads again. handleError clears it the same way.
                        loading = false;
                    }
                });
            }

            public void handleError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the error text passed to onFailed when there is one, and a fixed
                        // message otherwise.
                        showToast(TextUtils.isEmpty(error) ? "获取好友失败" : error);
                        loading = false;
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right:
                startActivity(new Intent(this, SearchUserActivity.class));
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
