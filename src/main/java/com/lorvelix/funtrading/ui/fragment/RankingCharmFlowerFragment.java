/*
 * Fetches charm flower rankings once, when the fragment is lazily created, and shows the users in
 * a three-column grid. The load callback flattens the returned map into userList, storing each key
 * on its user as flowerData, and notifies the adapter. The adapter binds avatar, name and rank
 * date from that same list. The result's top value is cached in topRank and pushed to an optional
 * listener both when data arrives and each time the fragment becomes visible. A custom item
 * decoration gives the first grid row a larger top gap, and tapping an avatar opens that user's
 * profile.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.RankingCharmFlowerResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.utils.image.AvatarLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RankingCharmFlowerFragment extends LazyFragment {

    /**
     * Backing list shared with the adapter. It is refilled in place with clear and addAll, so the
     * adapter keeps reading the same instance.
     */
    private List<UserInfo> userList = new ArrayList<UserInfo>();
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CharmFlowerAdapter adapter;
    private CharmFlowerItemDecoration itemDecoration;
    private View emptyView;
    private int topOffset;
    private int normalOffset;

    /**
     * Stays -1 until a successful load, so a listener notified on visibility before the data
     * arrives receives -1.
     */
    private int topRank = -1;

    private BaseRankingListFragment.OnTopChangeListener rankListener;

    /**
     * A listener set after a load or visibility change gets the value only at the next
     * onFragmentVisible or the next successful load.
     */
    public void setRankListener(BaseRankingListFragment.OnTopChangeListener rankListener) {
        this.rankListener = rankListener;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (rankListener != null) {
            // Re-sends the cached value each time the fragment becomes visible, not only when data
            // first arrives.
            rankListener.onTopChanged(topRank);
        }
    }

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        setContentView(R.layout.fragment_base_rank_list);

        initViews();

        // initViews must run first, because the callback uses adapter and emptyView, which
        // initViews creates.
        loadData();
    }

    private void loadData() {
        GameRoomApi roomApi = new GameRoomApi();
        // The three integer arguments are passed through unchanged. The callback casts the
        // returned value, so a null return reaches handleResult as null and takes the failure
        // branch.
        roomApi.getCharmFlowerRanking(2, 0, 60, new UICallBack() {
            @Override
            public void onUICallBack(Object returnValue) {
                handleResult((RankingCharmFlowerResult)returnValue);
            }

            public void handleResult(RankingCharmFlowerResult result) {
                if (result != null && result.list != null) {
                    // topRank is updated and reported before the list is checked, so an empty map
                    // still updates the listener.
                    topRank = result.top;
                    if (rankListener != null) {
                        rankListener.onTopChanged(topRank);
                    }
                    // userList ends up in the iteration order of result.list, and each entry's key
                    // is written into its user's flowerData field.
                    Set<Map.Entry<String, UserInfo>> entries = result.list.entrySet();
                    Iterator<Map.Entry<String,UserInfo>> iter = entries.iterator();
                    List<UserInfo> list = new ArrayList<UserInfo>();
                    while (iter.hasNext()) {
                        Map.Entry<String,UserInfo> entry = iter.next();
                        UserInfo info = entry.getValue();
                        info.flowerData = entry.getKey();
                        list.add(info);
                    }
                    // An empty map leaves userList and the adapter untouched and only makes
                    // emptyView visible.
                    if(list.size()>0) {
                        userList.clear();
                        userList.addAll(list);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else if (getActivity() != null) {
                    ((QDActivity)getActivity()).showToast("获取数据失败");
                }
            }
        });
    }

    private void initViews() {
        // Both gaps are converted from dp to pixels once here, for CharmFlowerItemDecoration to
        // read. This needs the fragment to be attached to an activity.
        topOffset = DisplayUtils.dip2px(getActivity(), 31.0F);
        normalOffset = DisplayUtils.dip2px(getActivity(), 11.0F);
        // fragment_base_rank_list is a shared layout, and its title view is hidden for this page.
        findView(R.id.tv_show_title).setVisibility(View.GONE);
        emptyView = findView(R.id.tv_no_item);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        // CharmFlowerItemDecoration's first-row check assumes this span count of 3, so change both
        // together.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new CharmFlowerItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new CharmFlowerAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * charm flower
     */
    class CharmFlowerAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CharmFlowerViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public CharmFlowerViewHolder createItemView(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new CharmFlowerViewHolder(inflater.inflate(R.layout.item_rank_charm_flower, parent, false));
        }

        public void bindItem(CharmFlowerViewHolder holder, int position) {
            // A position beyond the list leaves the holder unbound instead of throwing.
            if (position > userList.size() - 1) {
                return;
            }
            UserInfo info = userList.get(position);
            AvatarLoader.displayAvatar(holder.avatarView, info);
            holder.nameView.setText(info.getName());
            holder.dateView.setText(info.getRankDate());
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }

        class CharmFlowerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView avatarView;
            TextView nameView;
            TextView dateView;

            public CharmFlowerViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                dateView = (TextView) itemView.findViewById(R.id.tv_date);
                // Only the avatar is clickable, not the whole cell.
                avatarView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition can be -1 or stale while the list changes, so the index is
                // range-checked before use. The user's jid then opens ProfileActivity.
                int position = getLayoutPosition();
                if (position >= 0 && userList.size() > 0 && position <= userList.size() - 1) {
                    UserInfo info = userList.get(position);
                    ProfileActivity.start(getActivity(), null, info.jid);
                }
            }
        }
    }

    private class CharmFlowerItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // getChildAdapterPosition returns -1 for a view no longer tied to an adapter position.
            // Such a view keeps the zero offsets set by super.
            int position = parent.getChildAdapterPosition(view);
            if (position >= 0) {
                // the first grid row gets a larger top gap
                if (position <= 2) {
                    // Positions 0 to 2 form the first row of the three-column grid. Position 2
                    // gets topOffset (31 dp), while position 3 starts the second row and gets
                    // normalOffset (11 dp).
                    outRect.top = topOffset;
                } else {
                    outRect.top = normalOffset;
                }
            }
        }
    }
}
