/*
 * Sends the trimmed text of the search box to UserRequest.searchUsers behind a progress dialog and
 * lists each result as its nickname followed by its jid in brackets. users and the adapter are
 * filled together in the same order, so a tapped position picks the matching UserInfo for the
 * profile screen.
 */
package com.lorvelix.funtrading.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.RelationUsersResult;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds users by id or nickname; a result opens the profile, where the friend request is sent.
 */
public class SearchUserActivity extends QDActivity implements View.OnClickListener {
    private EditText searchEdit;
    private ArrayAdapter<String> adapter;
    /**
     * Runs parallel to the adapter's strings: index i of both is the same user.
     */
    private List<UserInfo> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        ((TextView) findViewById(R.id.tv_title)).setText("添加好友");
        searchEdit = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new ArrayAdapter<>(this, R.layout.item_simple_text, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo user = users.get(position);
                ProfileActivity.start(SearchUserActivity.this, user, user.jid);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_search:
                search(searchEdit.getText().toString().trim());
                break;
        }
    }

    private void search(String query) {
        // An empty or all-space query sends no request.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        showProgressDialog("");
        new UserRequest().searchUsers(query, new UICallBack<RelationUsersResult>() {
            @Override
            public void onUICallBack(RelationUsersResult result) {
                // The dialog closes on every reply, null included.
                dismissProgressDialog();
                // A failed request arrives here as null after onTipError has shown why.
                if (result == null) {
                    return;
                }
                // Both lists are cleared on each successful reply, so a new search replaces the
                // old results instead of adding to them.
                users.clear();
                adapter.clear();
                if (result.infos != null) {
                    users.addAll(result.infos);
                    for (UserInfo user : users) {
                        adapter.add(user.nickname + "  (" + user.jid + ")");
                    }
                }
                // Covers both a null infos and an empty one.
                if (users.isEmpty()) {
                    showToast("没有找到该用户");
                }
            }

            @Override
            protected void onTipError(String error) {
                showToast(error);
            }
        });
    }
}
