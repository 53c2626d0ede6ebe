/*
 * Shows, for the user userJid, a swipeable set of detail pages loaded once from
 * GameRoomApi.getLoverDetail, plus a row of dots marking the current page. Each page shows a
 * nickname, a charm total, an avatar and a grid of received gifts. The list is held in lovers,
 * which both the pager adapter and the page holders read. spotViews holds one dot per entry in the
 * same order, so a page position indexes both. Once loaded, the pager jumps to the entry matching
 * the given lover. Tapping a page or the pager's parent closes the dialog, while tapping an avatar
 * opens that person's profile.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.entity.Lover;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.LoverDetail;
import com.lorvelix.network.http.data.result.LoverDetailList;
import com.lorvelix.network.http.data.result.ReceiveGift;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LoverDetailDialog extends Dialog {
    /**
     * Optional; only used to pick the starting page by matching its jid.
     */
    private Lover lover;
    private String userJid;
    /**
     * Compared with "f" to choose between two contribution labels when userJid is not the
     * signed-in user.
     */
    private String gender;
    /**
     * Null until the first successful, non-empty response; the adapter reports zero pages
     * meanwhile.
     */
    private ArrayList<LoverDetail> lovers;

    private ViewPager viewPager;
    private LoverPagerAdapter pagerAdapter;
    private LinearLayout spotsLayout;
    private ArrayList<View> spotViews = new ArrayList<>();

    public LoverDetailDialog(Context context, Lover lover, String userJid, String gender) {
        super(context, R.style.FullScreenDialog_FadeIn);
        this.lover = lover;
        this.userJid = userJid;
        this.gender = gender;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lover_detail);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(R.color.black_40_transparent);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        spotsLayout = (LinearLayout) findViewById(R.id.ll_spots);
        pagerAdapter = new LoverPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        ((View) viewPager.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (View v : spotViews) {
                    v.setSelected(false);
                }
                // Relies on spotViews having one dot per page, which handleLovers builds whenever
                // lovers is set.
                spotViews.get(position).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (lovers == null) {
            GameRoomApi loverRequest = new GameRoomApi();
            loverRequest.getLoverDetail(userJid, new UICallBack() {
                @Override
                public void onUICallBack(Object result) {
                    handleLovers((LoverDetailList) result);
                }

                public void handleLovers(LoverDetailList result) {
                    int index = 0;
                    // A failed or empty response does not clear an earlier list; dots are rebuilt
                    // and the adapter notified only against whatever list is held.
                    if (result != null && result.isSuccess() && result.lovers != null && result.lovers.size() > 0) {
                        lovers = result.lovers;
                    }
                    if (lovers != null && lovers.size() > 0) {
                        // Old dots are removed before rebuilding so their count always equals
                        // lovers.size().
                        spotsLayout.removeAllViews();
                        spotViews.clear();
                        for (int i = 0; i < lovers.size(); i++) {
                            // index ends at the last entry whose jid equals lover.jid, or 0 if
                            // none match. With jids a, b, c and lover b it becomes 1, and dot 1 is
                            // selected.
                            if (lover != null && lovers.get(i).jid.equals(lover.jid)) {
                                index = i;
                            }
                            ImageView spot = new ImageView(LoverDetailDialog.this.getContext());
                            spot.setImageResource(R.drawable.spot_selector);
                            spot.setPadding(10, 0, 10, 0);
                            spotsLayout.addView(spot, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            spotViews.add(spot);
                        }
                        spotViews.get(index).setSelected(true);
                    }
                    pagerAdapter.notifyDataSetChanged();
                    if (index != 0) {
                        // Jumps without animation; index 0 is skipped because the pager already
                        // starts on the first page. The jump also fires onPageSelected, which
                        // reselects the same dot.
                        viewPager.setCurrentItem(index, false);
                    }
                }
            });
        }
    }

    /**
     * Pages are the inflated views themselves, so isViewFromObject compares identity and
     * destroyItem removes the view passed back.
     */
    private class LoverPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return lovers == null ? 0 : lovers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh holder is made for every page, so each instantiate inflates and binds a new
            // view. The caching in getView only spares a second bind on the same holder.
            View view = new LoverPageHolder().getView(container, position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class LoverPageHolder {
        private View itemView;
        private TextView nameView;
        private TextView charmView;
        private GridView giftGrid;
        private ImageView avatarView;
        private TextView leftView;
        private View frameView;

        public View getView(ViewGroup parent, int position) {
            if (itemView == null) {
                itemView = bind(parent, position);
            }
            return itemView;
        }

        private View bind(ViewGroup parent, int position) {
            // Reads lovers by position, so it assumes the list is loaded; the adapter only asks
            // for positions below lovers.size().
            final LoverDetail detail = lovers.get(position);
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pager_lover_detail, parent, false);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            charmView = (TextView) itemView.findViewById(R.id.tv_charm);
            frameView = itemView.findViewById(R.id.iv_frame);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_icon);
            giftGrid = (GridView) itemView.findViewById(R.id.grid_view);
            leftView = (TextView) itemView.findViewById(R.id.tv_left);
            GiftAdapter adapter = new GiftAdapter(detail.gifts);
            giftGrid.setAdapter(adapter);

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar of userJid itself opens nothing; any other entry opens that
                    // person's profile.
                    if (!detail.jid.equals(userJid)) {
                        ProfileActivity.start(getContext(), null, detail.jid);
                    }
                }
            });

            // The label depends on whose dialog this is: one text when userJid is the signed-in
            // user, otherwise one of two texts chosen by whether gender is "f".
            if (userJid.equals(SessionManager.getCurrentUserInfo().jid)) {
                leftView.setText("给我贡献:");
            } else {
                leftView.setText(gender.equals("f") ? "给她贡献:" : "给他贡献:");
            }
            nameView.setText(detail.nickname);
            // The sign is built separately from the magnitude: 12 shows +12, -7 shows -7 with the
            // view disabled, and 0 counts as positive.
            charmView.setText((detail.totalCharm >= 0 ? "+" : "-") + Math.abs(detail.totalCharm) + "");
            charmView.setEnabled(detail.totalCharm >= 0);
            // Only the first entry in the list gets the frame.
            if (position == 0) {
                frameView.setVisibility(View.VISIBLE);
            } else {
                frameView.setVisibility(View.GONE);
            }
            // Cleared before the asynchronous load so nothing shows until the avatar arrives.
            avatarView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(detail.avatar, "avatar"), avatarView);
            return itemView;
        }
    }

    /**
     * Backs the gift grid of one page; a null gift list gives an empty grid.
     */
    private class GiftAdapter extends BaseAdapter {
        public ArrayList<ReceiveGift> gifts;

        @Override
        public Object getItem(int position) {
            return getGift(position);
        }

        public GiftAdapter(ArrayList<ReceiveGift> gifts) {
            this.gifts = gifts;
        }

        @Override
        public int getCount() {
            return gifts == null ? 0 : gifts.size();
        }

        public ReceiveGift getGift(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftViewHolder giftViewHolder;
            // Rows are recycled. The first time a row is inflated, its two views are found and
            // stored in a GiftViewHolder tag; later uses read them back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lover_detail, parent, false);
                giftViewHolder = new GiftViewHolder();
                giftViewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                giftViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(giftViewHolder);
            } else {
                giftViewHolder = (GiftViewHolder) convertView.getTag();
            }
            ReceiveGift gift = getGift(position);
            if (gift != null) {
                // The count gets an x prefix, so 3 reads x3.
                giftViewHolder.countView.setText("x" + gift.count);
                ImageLoader.getInstance().displayImage(gift.icon, giftViewHolder.iconView);
            }
            return convertView;
        }
    }

    private class GiftViewHolder {
        private TextView countView;
        private ImageView iconView;
    }
}
