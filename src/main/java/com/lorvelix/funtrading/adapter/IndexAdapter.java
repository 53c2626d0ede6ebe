/*
 * Keeps its own copy of the wares, filled by setWares, plus an optional banner. The banner takes
 * position 0 only when bannerInfo is set and the last setWares index was the company tab. Every
 * adapter position therefore goes through getItem, which shifts by one in that case. Both setters
 * call notifyDataSetChanged, so any change redraws the whole list.
 */
package com.lorvelix.funtrading.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.funtrading.R;
import com.lorvelix.network.http.data.result.BannerInfo;
import com.lorvelix.network.http.data.result.WareInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Goods list of an index page: thumbnail, title, intro and starting price per ware. type 2 (the
 * flash-sale list) also shows each ware's countdown, which the fragment refreshes. On the company
 * tab (index 5) a set banner heads the list.
 */
public class IndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type values only need to differ. getItemViewType and onCreateViewHolder use them as
     * a pair.
     */
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_WARE = 0;
    /**
     * The only tab index at which the banner can show.
     */
    private static final int TAB_COMPANY = 5;

    private final Context context;
    private final int type;
    /**
     * A separate list from the caller's: setWares copies elements into it, so later edits to the
     * caller's list do not show.
     */
    private final ArrayList<WareInfo> wares = new ArrayList<>();
    private BannerInfo bannerInfo;
    /**
     * Holds the tab from the latest setWares and is 0 before the first call. So a banner set
     * earlier stays hidden until setWares brings index 5.
     */
    private int index;

    public IndexAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /** A load-more page is appended; otherwise the list is replaced. */
    public void setWares(ArrayList<WareInfo> list, int index, boolean isLoadMore) {
        // index is stored before notifying, so hasBanner already reflects the new tab when the
        // rows are rebuilt.
        this.index = index;
        if (!isLoadMore) {
            wares.clear();
        }
        // A null list on a non-load-more call still clears the old wares, leaving an empty list.
        if (list != null) {
            wares.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setBannerInfo(BannerInfo bannerInfo) {
        this.bannerInfo = bannerInfo;
        notifyDataSetChanged();
    }

    private boolean hasBanner() {
        return bannerInfo != null && index == TAB_COMPANY;
    }

    /** The ware shown at an adapter position; null for the banner or a position off the list. */
    public WareInfo getItem(int position) {
        // With the banner, position 3 maps to ware 2 and position 0 maps to -1, which returns
        // null. Without it, positions map one to one.
        int i = hasBanner() ? position - 1 : position;
        return i >= 0 && i < wares.size() ? wares.get(i) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return hasBanner() && position == 0 ? TYPE_BANNER : TYPE_WARE;
    }

    @Override
    public int getItemCount() {
        // Example: 10 wares on tab 5 with a banner give 11 rows. The same wares on tab 1 give 10.
        return wares.size() + (hasBanner() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_BANNER) {
            return new BannerViewHolder(inflater.inflate(R.layout.item_index_banner, parent, false));
        }
        return new WareViewHolder(inflater.inflate(R.layout.item_index_ware, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatching on the holder class matches the view type chosen in getItemViewType.
        if (holder instanceof BannerViewHolder) {
            ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(bannerInfo.image, "moment"),
                    ((BannerViewHolder) holder).bannerView);
            return;
        }
        WareViewHolder wareHolder = (WareViewHolder) holder;
        // position is still the adapter position, and getItem removes the banner offset. Ware rows
        // only exist at positions covered by wares, so ware is not null here.
        WareInfo ware = getItem(position);
        ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(ware.thumbnail, "moment"), wareHolder.thumbnailView);
        wareHolder.titleView.setText(ware.title);
        wareHolder.introView.setText(ware.intro);
        // The price is shown as the plain number from String.valueOf, with no formatting.
        wareHolder.priceView.setText(String.valueOf(ware.set_start_price));
        // The countdown view is shown for type 2 and hidden for every other type, so recycled rows
        // never keep it by mistake.
        wareHolder.countDownView.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    static class WareViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView titleView;
        TextView introView;
        TextView priceView;
        View countDownView;

        WareViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            introView = (TextView) view.findViewById(R.id.tv_intro);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            countDownView = view.findViewById(R.id.tv_count_down);
        }
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerView;

        BannerViewHolder(View view) {
            super(view);
            bannerView = (ImageView) view.findViewById(R.id.iv_banner);
        }
    }
}
