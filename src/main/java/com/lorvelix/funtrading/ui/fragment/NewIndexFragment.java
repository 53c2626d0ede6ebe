/*
 * Index list fragment on top of BaseIndexFragment. It attaches an IndexAdapter built with argument
 * 0 and loads page 1 of wares. A group can be passed in through arguments under the "extra_group"
 * key.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;

import com.lorvelix.funtrading.adapter.IndexAdapter;
import com.lorvelix.network.http.data.result.Group;

public class NewIndexFragment extends BaseIndexFragment {

    public static NewIndexFragment newInstance() {
        NewIndexFragment fragment = new NewIndexFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static NewIndexFragment newInstanceForGroup(Group group) {
        NewIndexFragment fragment = new NewIndexFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initContent() {
        super.initContent();
        // Adapter and list are set up after the base initContent, which prepares listView.
        adapter = new IndexAdapter(getContext(), 0);
        listView.setAdapter(adapter);
        loadWares(1, false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 with true, while initial load and reload pass false.
        loadWares(1, true);
    }

    @Override
    public void reload() {
        loadWares(1, false);
    }

}
