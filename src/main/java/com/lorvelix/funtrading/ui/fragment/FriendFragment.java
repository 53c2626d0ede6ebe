/*
 * Shows the friend tab, whose layout LazyFragment builds in onCreateViewLazy. The friends list is
 * shared with the adapter and refilled in place. Each onResumeLazy fetches the friends from
 * UserInfoCache2 again, and both result callbacks move their work onto the UI thread before
 * touching the list or views. The empty view follows the list: shown when it is empty and hidden
 * otherwise.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.UserListAdapter;
import com.lorvelix.funtrading.ui.activity.SearchUserActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main tab with the friend list; "+" searches users to add.
 */
public class FriendFragment extends LazyFragment {
    private UserListAdapter adapter;
    private View emptyView;
    /**
     * The same list object is given to the adapter, so refilling it in place changes what the
     * adapter shows.
     */
    private List<UserInfo> friends = new ArrayList<>();

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_friend);
        // Top padding equal to the status bar height keeps the title below the status bar.
        getContentView().setPadding(0, ((QDActivity) getActivity()).getTintManager().getStatusBarHeight(), 0, 0);
        ((TextView) findViewById(R.id.tv_title)).setText("好友");
        emptyView = findViewById(R.id.tv_no_friends);
        findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchUserActivity.class));
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UserListAdapter((QDActivity) getActivity(), 0);
        adapter.setData(friends);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        UserInfoCache2.getInstance().fetchFriends(new GroupCache.ResultCallback<List<UserInfo>>() {
            @Override
            public void onGet(final List<UserInfo> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before addAll replaces the old friends instead of adding to
                        // them each time the tab resumes.
                        friends.clear();
                        friends.addAll(result);
                        adapter.setData(friends);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFail(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the last loaded list stays, and the empty view shows only if
                        // nothing has loaded yet.
                        emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
