/*
 * Base for lazily created message lists in a RecyclerView, with paging left to a PagingController
 * that subclasses supply. onLazyCreate inflates the layout and calls initAdapter and initData
 * before attaching the adapter, so adapter must be assigned by then. While resumed, handler is
 * registered with the message notifier and the engine dispatcher, and each resume calls
 * pager.refresh. Scrolling down near the end asks the pager for the next page, guarded by loading
 * until onLoadFinished; pager must be set before the first resume or scroll.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.app.AppContainer;
import com.lorvelix.engine.EngineDispatcher;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.logic.paging.PagingController;
import com.lorvelix.ui.fragment.LazyFragment;

import java.util.ArrayList;

public abstract class BaseMessageFragment<T> extends LazyFragment {
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;
    protected View emptyView;
    protected TextView emptyTextView;
    protected PagingController pager;
    /**
     * Set when a next page is requested and cleared only by onLoadFinished. While it is set,
     * scrolling requests no further pages.
     */
    protected boolean loading;

    /**
     * 处理网络更新
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages from the message notifier and the engine dispatcher reach subclasses
            // through onHandlerMessage. They run on the looper of the thread that created this
            // fragment.
            onHandlerMessage(msg);
        }
    };

    protected abstract void onHandlerMessage(Message msg);

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_base_message, null, false);
        setContentView(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.msg_recyclerview);
        emptyView = view.findViewById(R.id.empty_tip);
        emptyTextView = (TextView) view.findViewById(R.id.tv_empty_tip);
        // initAdapter must assign adapter here, because setAdapter below and the scroll listener
        // both read it.
        initAdapter();
        initData();

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                /**
                 * 防止在刷新时调用loadmore方法
                 */
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {//处理上拉加载更多，防止下拉刷新时促发多次回调
                    int total = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // Loading starts once the last visible row is three from the end or later
                    // while scrolling down. With 20 items, row 17 or later must be the last
                    // visible. A fling past that row also triggers it.
                    if (total >= adapter.getItemCount() - 3 && pager.hasMore()) {
                        if (!loading) {
                            // onLoadFinished clears it once the page is shown.
                            loading = true;
                            showLoading("");
                            pager.nextPage();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onLazyResume() {
        super.onLazyResume();
        // Messages reach this fragment only between resume and pause. Every resume also reloads
        // through pager.refresh.
        AppContainer.getInstance().messageNotifier.addHandler(handler);
        EngineDispatcher.getInstance().addHandler(handler);
        pager.refresh();
    }

    @Override
    protected void onLazyPause() {
        super.onLazyPause();
        // Removes both registrations made in onLazyResume, so no message reaches onHandlerMessage
        // while paused.
        AppContainer.getInstance().messageNotifier.removeHandler(handler);
        EngineDispatcher.getInstance().removeHandler(handler);
    }

    /** Called by subclasses once a loaded page is shown. */
    protected void onLoadFinished() {
        loading = false;
        hideLoading();
    }

    protected abstract void initData();

    protected abstract void initAdapter();

    public abstract void loadMore();

    /**
     * Shows the empty tip only when the adapter holds no items, with tip filled into the cur_empty
     * string. Any item hides it.
     */
    protected void updateEmptyView(String tip) {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyTextView.setText(getString(R.string.cur_empty, tip));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public abstract void onDataLoaded(ArrayList<T> datas);

    public abstract void onRangeChanged(int start, int count);
}
