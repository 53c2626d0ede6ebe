/*
 * Shows one ranking list of users, fetched 100 at a time from GameRoomApi with the current list
 * size as offset. The type picks one of four ranking calls, with subType as the parameter where
 * used. changeType, or initViews with a non-negative type argument, clears the list and starts
 * over. Each request captures requestSeq, and a reply whose value no longer matches is dropped, so
 * a late page from an old type is never appended. Scrolling near the end loads the next page while
 * hasMore holds, and the top value of each reply goes to the OnTopChangeListener.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.RankListAdapter;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.RankingListResult;
import com.lorvelix.ui.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseRankingListFragment  extends LazyFragment {
    /**
     * Argument keys read in initViews for the title, its visibility, the ranking type and the sub
     * type.
     */
    public static String ARG_SHOW_TITLE = "show_title";
    public static String ARG_TITLE = "title";
    public static String ARG_TYPE = "type";
    public static String ARG_SUB_TYPE = "sub_type";

    private TextView titleView;

    private RecyclerView recyclerView;
    private RankListAdapter adapter;
    private TextView emptyView;
    private boolean showTitle;
    private String title;
    private int type;
    private int subType;
    /**
     * Stays true until a reply holds fewer than 100 rows; the scroll listener loads nothing more
     * once it is false.
     */
    private boolean hasMore;  //加载更多
    /**
     * Set to users.size() after each page is added, so the next request starts right after the
     * last row held.
     */
    private int offset;
    private boolean loading; //加载中
    /**
     * -1 until a non-null result arrives. onLazyResume passes the last value again to the
     * listener.
     */
    private int top = -1;
    /**
     * Generation number raised by changeType and by the first load in initViews. Example: a page
     * is requested while it is 3, changeType moves it to 4, and the reply carrying 3 is dropped
     * while the request made under 4 is kept.
     */
    private int requestSeq;

    private List<UserInfo> users = new ArrayList<>();

    public BaseRankingListFragment() {
        hasMore = true;
    }

    private OnTopChangeListener listener;

    public void setOnTopChangeListener(OnTopChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLazyResume() {
        // Resends the last top value, -1 if none has arrived, so a listener set later still gets
        // it.
        super.onLazyResume();
        if(listener!=null)
            listener.onTopChanged(top);
    }

    /**
     * Before the views exist, only the fields change. When a bundle is present, initViews then
     * replaces them with the argument values.
     */
    public void setShowTitle(boolean showTitle, String title) {
        this.showTitle=showTitle;
        this.title=title;
        if(titleView!=null){
            if(this.showTitle){
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(this.title);
            }else{
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restarts at offset 0 without checking loading; a page still in flight for the old type is
     * dropped by the requestSeq check. The adapter calls are skipped while the views don't exist
     * yet.
     */
    public void changeType(int type,int subType){
        this.type=type;
        this.subType=subType;
        offset = 0;
        hasMore=true;
        requestSeq++;
        this.users.clear();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
            adapter.setRankMode(type,subType);
        }
        loadData();
    }


    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        setContentView(R.layout.fragment_base_rank_list);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_show_title);
        emptyView = (TextView) findViewById(R.id.tv_no_item);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new RankListAdapter(getActivity());
        adapter.setUsers(users);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if(dy>0){
                    // The next page is requested once the last visible row is within three rows
                    // of the end of users while scrolling down. With 100 users, that is from row
                    // 97.
                    if(last >= users.size()-3 && hasMore){
                        //loadmore
                        if(!loading){
                            showLoading("");
                            loadData();
                        }
                    }
                }
            }
        });
        Bundle bundle = getArguments();
        if(bundle!=null){
            showTitle=bundle.getBoolean(ARG_SHOW_TITLE);
            title=bundle.getString(ARG_TITLE);
            if(showTitle){
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }else{
                titleView.setVisibility(View.GONE);
            }
            // A missing type or sub type reads as -1. A negative type leaves the list empty with
            // no request until changeType.
            type=bundle.getInt(ARG_TYPE,-1);
            subType=bundle.getInt(ARG_SUB_TYPE,-1);
            if(adapter!=null){
                adapter.setRankMode(type,subType);
            }
            if(type >= 0){
                //first load
                users.clear();
                offset = 0;
                requestSeq++;
                adapter.notifyDataSetChanged();
                loadData();
            }

        }
    }

    /**
     * Sets loading before the request so the scroll listener stops asking. Type 1 uses the period
     * call, 2 the plain list and 3 the by-type list, each with subType, and 4 the global page
     * without it. Any other type sends no request.
     */
    private void loadData() {
        loading=true;
        switch (type){
            case 1:
                loadTypeRankingBySub();
                break;
            case 2:
                loadTypeRanking();
                break;
            case 3:
                loadSubTypeRanking();
                break;
            case 4:
                loadGlobalRanking();
                break;
        }
    }

    private void loadGlobalRanking() {
        // Captured before the call and compared with requestSeq when the reply comes back.
        final int seq = requestSeq;
        new GameRoomApi().getRankingListPage(offset,100,new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                onRankingResult((RankingListResult)o);
            }
            private void onRankingResult(RankingListResult result) {
                if (seq == requestSeq) onRankingLoaded(result);
            }
        });
    }

    private void loadSubTypeRanking() {
        final int seq = requestSeq;
        new GameRoomApi().getRankingListByType(subType,offset,100,new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                onRankingResult((RankingListResult) o);
            }

            private void onRankingResult(RankingListResult result) {
                if (seq == requestSeq) onRankingLoaded(result);
            }
        });
    }

    private void loadTypeRanking() {
        final int seq = requestSeq;
        new GameRoomApi().getRankingList(subType,offset,100,new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                onRankingResult((RankingListResult) o);
            }

            private void onRankingResult(RankingListResult result) {
                if (seq == requestSeq) onRankingLoaded(result);
            }
        });
    }

    private void loadTypeRankingBySub() {
        final int seq = requestSeq;
        new GameRoomApi().getRankingListWithPeriod(subType,offset,100,new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                onRankingResult((RankingListResult) o);
            }

            private void onRankingResult(RankingListResult result) {
                if (seq == requestSeq) onRankingLoaded(result);
            }
        });
    }

    private void onRankingLoaded(RankingListResult result){
        hideLoading();
        loading=false;
        // A null result or list returns before top and the paging state are touched; the empty
        // view is shown if nothing is held.
        if (result == null || result.list == null) {
            if(users.size()==0 && emptyView!=null) emptyView.setVisibility(View.VISIBLE);
            return;
        }
        top=result.top;
        if(listener!=null)
            listener.onTopChanged(top);
        // A full page of 100 means more may follow; a shorter one ends paging. Example: a reply of
        // 37 rows sets hasMore to false.
        if(result.list.size()==100){
            hasMore=true;
        }else{
            hasMore=false;
        }
        // note is the old size and becomes the start of the inserted range. Example: with 100 held
        // and 37 received, 37 rows are inserted at position 100 and offset becomes 137.
        int note=users.size();
        users.addAll(result.list);
        offset = users.size();
        if(adapter!=null) adapter.notifyItemRangeInserted(note,result.list.size());
        loading=false;
        if(emptyView==null) return;
        if(users.size()==0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }



    /**
     * Receives the top value of each non-null reply, and the stored value again on every resume.
     */
    public interface OnTopChangeListener{
        void onTopChanged(int top);
    }
}
