/*
 * Shows the ranking landing tab: a ListView of four fixed rows, each holding up to five top users
 * of one ranking. onLazyCreate builds the list and its row clicks, which open RankDetailActivity
 * with one type per row. onLazyLoad then fires four independent GameRoomApi requests, whose
 * callbacks store results in four fields and refresh the adapter. getView reads whichever fields
 * have arrived, so rows fill in as responses land, in any order. Tapping a user in a row opens
 * that user's profile.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.funtrading.ui.activity.RankDetailActivity;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.RankingListResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.utils.image.AvatarLoader;

/**
 * 描述：排行榜主tab
 */
public class RankMainFragment extends LazyFragment {
    private ListView listView;

    private RankListAdapter adapter;
    /**
     * One result per row, null until its request answers. getView maps row 0 to meiliResult, 1 to
     * caifuResult, 2 to zhiyeResult and 3 to paiweiResult.
     */
    private RankingListResult caifuResult;
    private RankingListResult zhiyeResult;
    private RankingListResult paiweiResult;
    private RankingListResult meiliResult;

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        setContentView(R.layout.layout_rank_main);
        // The host must be a QDActivity. The top padding equals the status bar height reported by
        // its tint manager.
        getContentView().setPadding(0, ((QDActivity)getActivity()).getTintManager().getStatusBarHeight(), 0, 0);
        findView(R.id.iv_left).setVisibility(View.GONE);
        ((TextView)findView(R.id.tv_title)).setText("排行榜");
        listView = (ListView) findView(R.id.listview);
        adapter = new RankListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps row position to detail type: 0 to 1, 1 to 2, 2 to 3 and 3 to 4, following
                // the row order used in getView.
                switch (position) {
                    case 0: {
                        //魅力值
                        RankDetailActivity.start(getActivity(), 1);
                        break;
                    }

                    case 1: {
                        //财富值
                        RankDetailActivity.start(getActivity(), 2);
                        break;
                    }

                    case 2: {
                        //职业排名
                        RankDetailActivity.start(getActivity(), 3);
                        break;
                    }

                    case 3: {
                        //骗局排位
                        RankDetailActivity.start(getActivity(), 4);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onLazyLoad() {
        // caifuResult comes from getRankingList with 1, zhiyeResult from getRankingListByType with
        // 21, paiweiResult from getRankingListPage and meiliResult from getRankingListWithPeriod.
        // Each callback writes only its own field before refreshing the whole list.
        super.onLazyLoad();

        new GameRoomApi().getRankingList(1,
                0, 5, new UICallBack() {
                    @Override
                    public void onUICallBack(Object uiData) {
                        onRankingLoaded((RankingListResult) uiData);
                    }

                    public void onRankingLoaded(RankingListResult rankingListResult) {
                        caifuResult = rankingListResult;
                        adapter.notifyDataSetChanged();
                    }
                });

        new GameRoomApi().getRankingListByType(21,
                0, 5, new UICallBack() {
                    @Override
                    public void onUICallBack(Object uiData) {
                        onRankingLoaded((RankingListResult) uiData);
                    }

                    public void onRankingLoaded(RankingListResult rankingListResult) {
                        zhiyeResult = rankingListResult;
                        adapter.notifyDataSetChanged();
                    }
                });

        new GameRoomApi().getRankingListPage(0,  5, new UICallBack() {
            @Override
            public void onUICallBack(Object uiData) {
                onRankingLoaded((RankingListResult)uiData);
            }

            public void onRankingLoaded(RankingListResult rankingListResult) {
                paiweiResult = rankingListResult;
                adapter.notifyDataSetChanged();
            }
        });

        new GameRoomApi().getRankingListWithPeriod(0,  0, 5, new UICallBack() {
            @Override
            public void onUICallBack(Object uiData) {
                onRankingLoaded((RankingListResult)uiData);
            }

            public void onRankingLoaded(RankingListResult rankingListResult) {
                meiliResult = rankingListResult;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Always four rows, whatever has loaded. getItem returns null, so each row is bound by
     * position alone.
     */
    private class RankListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankItemHolder holder = null;
            RankingListResult result = null;
            // A new row view looks up its fifteen child views once and stores them in a
            // RankItemHolder tag; recycled rows reuse that holder. The click listener is attached
            // here, once per view, and reads the user from the slot's tag on each click.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_main, parent, false);
                holder = new RankItemHolder();
                holder.typeIcon = (ImageView)convertView.findViewById(R.id.iv_type);
                holder.grayIcon = (ImageView)convertView.findViewById(R.id.iv_gray_icon);
                holder.avatarViews[0] = (ImageView)convertView.findViewById(R.id.iv_avatar_one);
                holder.avatarViews[1] = (ImageView)convertView.findViewById(R.id.iv_avatar_two);
                holder.avatarViews[2] = (ImageView)convertView.findViewById(R.id.iv_avatar_three);
                holder.avatarViews[3] = (ImageView)convertView.findViewById(R.id.iv_avatar_four);
                holder.avatarViews[4] = (ImageView)convertView.findViewById(R.id.iv_avatar_five);

                holder.nameViews[0] = (TextView)convertView.findViewById(R.id.tv_name_one);
                holder.nameViews[1] = (TextView)convertView.findViewById(R.id.tv_name_two);
                holder.nameViews[2] = (TextView)convertView.findViewById(R.id.tv_name_three);
                holder.nameViews[3] = (TextView)convertView.findViewById(R.id.tv_name_four);
                holder.nameViews[4] = (TextView)convertView.findViewById(R.id.tv_name_five);

                holder.itemViews[0] = convertView.findViewById(R.id.v_one);
                holder.itemViews[1] = convertView.findViewById(R.id.v_two);
                holder.itemViews[2] = convertView.findViewById(R.id.v_three);
                holder.itemViews[3] = convertView.findViewById(R.id.v_four);
                holder.itemViews[4] = convertView.findViewById(R.id.v_five);

                for (int i = 0; i < holder.itemViews.length; i++) {
                    holder.itemViews[i].setOnClickListener(itemClickListener);
                }
                convertView.setTag(holder);
            } else {
                holder = (RankItemHolder)convertView.getTag();
            }

            // Sets the row's title icon and clears grayIcon on every bind, because a recycled view
            // may still carry another row's images.
            switch (position) {
                case 0: {
                    //魅力
                    holder.typeIcon.setImageResource(R.drawable.ranking_title_meili);
                    holder.grayIcon.setImageDrawable(null);
                    result = meiliResult;
                    break;
                }

                case 1: {
                    holder.typeIcon.setImageResource(R.drawable.ranking_title_caifu);
                    holder.grayIcon.setImageDrawable(null);
                    result = caifuResult;
                    break;
                }

                case 2: {
                    holder.typeIcon.setImageResource(R.drawable.ranking_title_zhiye);
                    holder.grayIcon.setImageDrawable(null);
                    result = zhiyeResult;
                    break;
                }


                case 3: {
                    holder.typeIcon.setImageResource(R.drawable.ranking_title_paiwei);
                    holder.grayIcon.setImageDrawable(null);
                    result = paiweiResult;
                    break;
                }
            }


            //默认全部隐藏
            for (int i = 0; i < holder.itemViews.length; i++) {
                // All five slots are hidden first because a recycled row may still show users from
                // its previous binding. INVISIBLE rather than GONE keeps each slot's space, so a
                // short list does not reflow the row.
                holder.itemViews[i].setVisibility(View.INVISIBLE);
            }

            // A row whose request has not answered, has failed or returned an empty list keeps all
            // slots hidden.
            if (result != null && result.isSuccess() && result.list != null && result.list.size() > 0) {
                // Caps the count at the five slots the holder has. With eight users the first five
                // show; with three users slots 0 to 2 fill and slots 3 and 4 stay hidden.
                int showNum = result.list.size() > 5 ? 5 : result.list.size();
                for (int i = 0; i < showNum; i++) {
                    UserInfo info = result.list.get(i);
                    holder.itemViews[i].setVisibility(View.VISIBLE);
                    AvatarLoader.loadAvatar(holder.avatarViews[i], info);
                    holder.nameViews[i].setText(info.getName());
                    // The tag carries the user to itemClickListener.
                    holder.itemViews[i].setTag(info);
                }
            }
            return convertView;
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the user that getView stored on the slot; a slot with no tag opens nothing.
            UserInfo info = (UserInfo)v.getTag();
            if (info != null) {
                ProfileActivity.start(getContext(), info, info.jid);
            }
        }
    };

    /**
     * Per-row view cache. The three arrays share the same length and are indexed by slot 0 to 4,
     * so index i in each one refers to the same user.
     */
    private class RankItemHolder {
        private ImageView typeIcon;
        private ImageView grayIcon;
        private View[] itemViews = new View[5];
        private TextView[] nameViews = new TextView[5];
        private ImageView[] avatarViews = new ImageView[5];
    }
}
