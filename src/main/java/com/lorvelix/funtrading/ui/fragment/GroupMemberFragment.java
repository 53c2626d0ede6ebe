/*
 * Shows the members of a group as a list of names. The group comes from the hosting activity's
 * intent, and GroupCache.loadMembers returns it with members filled in. The callback fills members
 * and the adapter in the same order on the UI thread, so one position indexes both, and a tap
 * opens the profile of the member at that position.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.ui.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Member tab of the group page (GroupActivity, which holds the group in its "group" extra).
 */
public class GroupMemberFragment extends LazyFragment {
    private ArrayAdapter<String> adapter;
    /**
     * Matched by index with the adapter's rows, which the click handler relies on.
     */
    private List<GroupMember> members = new ArrayList<>();

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_group_member);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_simple_text, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the member object and its jid to the profile screen.
                ProfileActivity.start(getActivity(), members.get(position), members.get(position).jid);
            }
        });
        // The hosting activity's intent must carry the group under the "group" extra.
        Group group = (Group) getActivity().getIntent().getSerializableExtra("group");
        GroupCache.loadMembers(group, new GroupCache.ResultCallback<Group>() {
            @Override
            public void onGet(final Group result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing both lists before refilling keeps them the same length and
                        // order, and stops a second callback from adding duplicates.
                        members.clear();
                        members.addAll(result.members);
                        adapter.clear();
                        for (GroupMember member : members) {
                            adapter.add(member.getName());
                        }
                    }
                });
            }

            @Override
            public void onFail(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the list keeps whatever it showed before, and a toast reports
                        // the error.
                        ToastUtils.show(getActivity(), "获取群成员失败", Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
}
