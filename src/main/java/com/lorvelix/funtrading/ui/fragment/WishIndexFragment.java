/*
 * Sets up the RecyclerView inherited from BaseFragment with a WishAdapter, a background colour and
 * an item decoration spaced at 15dp. Paging state is reset to page 1 with an empty wish list on
 * initViews and whenever the fragment becomes visible after it is prepared. onRefresh calls
 * resetList(true), which leaves page and wishes as they are.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.adapter2.WishAdapter;
import com.lorvelix.network.http.data.result.WishInfo;
import com.lorvelix.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WishIndexFragment extends BaseFragment {

    private List<WishInfo> wishes = new ArrayList<>();
    private WishAdapter adapter;
    private int page;
    private int itemSpacing;

    public static WishIndexFragment newInstance() {
        WishIndexFragment frag = new WishIndexFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onVisible() {
        // isPrepared guards against running before initViews has set up the views.
        if (isPrepared) {
            resetList(false);
        }
    }

    /**
     * keep false resets page to 1 and empties wishes. keep true changes nothing.
     */
    private void resetList(boolean keep) {
        if (!keep) {
            page = 1;
            wishes.clear();
        }

    }

    @Override
    public void initViews() {
        // Converted to pixels before the decoration first reads it.
        itemSpacing = DisplayUtils.dip2px(getContext(), 15.0F);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.color_f8f7f6));
        adapter = new WishAdapter(getContext());
        recyclerView.setAdapter(adapter);
        resetList(false);
    }

    /**
     * View type 3 gets no spacing, and type 4 gets only a bottom gap. Every other item gets left,
     * right and bottom gaps, plus a top gap only at adapter position 0, so neighbouring items are
     * separated by a single itemSpacing rather than two.
     */
    RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (adapter.getItemViewType(position) != 3) {
                if (adapter.getItemViewType(position) == 4) {
                    outRect.bottom = itemSpacing;
                } else {
                    if (position == 0) outRect.top = itemSpacing;
                    outRect.bottom = itemSpacing;
                    outRect.left = itemSpacing;
                    outRect.right = itemSpacing;
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        resetList(true);
    }

}
