/*
 * Builds a list page in code and routes its events to empty hooks that subclasses override.
 * onCreateView calls the setup hooks in a fixed order: initArguments, then initView, initViews,
 * setupList and initContent. isPrepared records that the views exist. setUserVisibleHint ignores
 * hints until then, and onCreateView itself fires onVisible and onFragmentVisible when the page is
 * already visible, so a page created visible still gets them once. Pull-to-refresh calls
 * onRefresh, a tap on the empty view calls reload, and scrolling down past the end calls
 * onLoadMore.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A pull-to-refresh list page: a RecyclerView (also known as listView) in a refresh layout, with
 * an empty view that reloads on tap. Reaching the end of the list asks for more.
 */
public class BaseFragment extends Fragment {
    protected RecyclerView recyclerView;
    /**
     * The same object as recyclerView, so subclasses can use either name.
     */
    protected RecyclerView listView;
    protected RefreshLayout refreshLayout;
    protected boolean isPrepared;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initArguments();
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        refreshLayout = new RefreshLayout(context);
        recyclerView = new RecyclerView(context);
        listView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(recyclerView);
        root.addView(refreshLayout);
        emptyView = new TextView(context);
        emptyView.setText("暂无内容，点击重试");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        // Placed over the list to fill the frame, and hidden until showEmptyView is called.
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseFragment.this.onRefresh();
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before reload starts; a subclass must call showEmptyView again if the
                // reload still has nothing to show.
                emptyView.setVisibility(View.GONE);
                reload();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 means scrolling down, and canScrollVertically(1) is false at the bottom;
                // this can hold for several scroll events in a row, so onLoadMore can be called
                // more than once.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    onLoadMore();
                }
            }
        });
        initView();
        initViews();
        setupList();
        initContent();
        // Set only after all setup hooks have run, so visibility hooks never run before the list
        // and its adapter exist.
        isPrepared = true;
        if (getUserVisibleHint()) {
            onVisible();
            onFragmentVisible();
        }
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before onCreateView are dropped here, and onCreateView checks
        // getUserVisibleHint itself.
        if (!isPrepared) {
            return;
        }
        if (isVisibleToUser) {
            onVisible();
            onFragmentVisible();
        } else {
            onFragmentInvisible();
        }
    }

    public void showEmptyView() {
        // Null before onCreateView, when the call does nothing.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /** Reads the fragment arguments, before any view exists. */
    public void initArguments() {
    }

    protected void initView() {
    }

    public void initViews() {
    }

    /** Sets the list's adapter and starts the first load. */
    public void setupList() {
    }

    public void initContent() {
    }

    /** The page became visible (also when first created visible). */
    public void onVisible() {
    }

    protected void onFragmentVisible() {
    }

    protected void onFragmentInvisible() {
    }

    public void onRefresh() {
    }

    public void onLoadMore() {
    }

    /** Loads the page again from the start (the empty view's retry). */
    public void reload() {
    }

    /** The swipe refresh layout, ended with onRefreshComplete. */
    public static class RefreshLayout extends SwipeRefreshLayout {

        public RefreshLayout(Context context) {
            super(context);
        }

        public void onRefreshComplete() {
            // Stops the refresh spinner; subclasses call it when a refresh has finished.
            setRefreshing(false);
        }
    }
}
