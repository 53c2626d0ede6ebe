/*
 * Creates a group's index list: newInstance stores the group under the "extra_group" argument, and
 * setupList, onRefresh and onLoadMore all call loadWares with 2, differing only in the boolean.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;

import com.lorvelix.funtrading.adapter.IndexAdapter;
import com.lorvelix.network.http.data.result.Group;

/**
 * The "hot" index list of a group, between the newest and the flash-sale lists.
 */
public class HotIndexFragment extends BaseIndexFragment {

    public static HotIndexFragment newInstance(Group group) {
        HotIndexFragment fragment = new HotIndexFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupList() {
        super.setupList();
        // Replaces the inherited adapter with one built with 1 and attaches it to the list.
        adapter = new IndexAdapter(getContext(), 1);
        recyclerView.setAdapter(adapter);
        // The first load runs as soon as the list is set up.
        loadWares(2, false);
    }

    @Override
    public void onLoadMore() {
        loadWares(2, true);
    }

    @Override
    public void onRefresh() {
        loadWares(2, false);
    }
}
