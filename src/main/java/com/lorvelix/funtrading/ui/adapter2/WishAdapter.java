/*
 * Shows a list of wish entries in a RecyclerView, with an optional identity-verification header
 * row at the top and a placeholder row in place of the list when there are no wishes. getItemCount
 * and getItemViewType decide which rows exist: type 4 is the header at position 0, type 3 is the
 * empty placeholder, and any other type is a wish row. onCreateViewHolder inflates a layout for
 * each type. onBindViewHolder picks its branch by holder class, and for wish rows it subtracts the
 * header's slot before reading the list.
 */
package com.lorvelix.funtrading.ui.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ViewVisibilityUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.result.WishInfo;
import com.lorvelix.network.http.data.result.WishPostInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WishAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts empty. While it has no entries, the adapter shows exactly one placeholder row instead
     * of wish rows.
     */
    private List<WishInfo> wishes = new ArrayList<>();
    /**
     * When true, position 0 belongs to the header and every wish sits one position later than its
     * index in wishes.
     */
    private boolean hasHeader;

    public WishAdapter(Context context) {
        this.context = context;
    }

    /**
     * Maps the codes from getItemViewType to layouts. 3 gives the empty layout, 4 gives the header
     * layout, and anything else, including the default 0 from the superclass, gives a wish row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 3) { //empty view
            View view = LayoutInflater.from(context).inflate(R.layout.view_home_index_empty, parent, false);
            viewHolder = new EmptyViewHolder(view);
        } else if (viewType == 4) {//公司实名认证
            View view = LayoutInflater.from(context).inflate(R.layout.view_home_identify, parent, false);
            viewHolder = new IdentifyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_wish_index_item, parent, false);
            viewHolder = new WishViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Branches on the holder's class rather than on position, so each row is bound by the holder
     * type that onCreateViewHolder built for it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WishViewHolder) {
            WishViewHolder wishViewHolder = (WishViewHolder) holder;
            // Converts the row position to a list index. With a header, position 1 reads
            // wishes[0]; without one, position 1 reads wishes[1].
            WishInfo wishInfo = wishes.get(hasHeader ? position - 1 : position);
            // The image URL is built for a size of 42dp converted to pixels for this device, so
            // the request matches the displayed size.
            ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(wishInfo.avatar, DisplayUtils.dp2px(context, 42.0F), "avatar"), wishViewHolder.avatarImage);
            wishViewHolder.nickText.setText(wishInfo.title);
            wishViewHolder.begNumText.setText(String.valueOf(wishInfo.good_count));

            // The divider is hidden on every wish row, whatever its position.
            wishViewHolder.dividerLine.setVisibility(View.GONE);

            // Holders are recycled, so both branches set the post section's visibility explicitly.
            // Otherwise a row without post_info could keep the post section shown by an earlier
            // row.
            if (wishInfo.post_info == null) {
                ViewVisibilityUtils.hide(wishViewHolder.postView);
                ViewVisibilityUtils.hide(wishViewHolder.indexLine);
            } else {
                ViewVisibilityUtils.show(wishViewHolder.indexLine);
                ViewVisibilityUtils.show(wishViewHolder.postView);
                WishPostInfo postInfo = wishInfo.post_info;
                // Gender sets the sex icon in both cases and also picks the placeholder avatar
                // when the post is anonymous.
                boolean isGirl = UserInfo.isGirl(postInfo.userInfo.gender);
                wishViewHolder.sexIcon.setImageResource(isGirl ? R.drawable.my_icon_girl : R.drawable.my_icon_boy);
                // anonymous == 0 shows the poster's real avatar and nickname. Any other value
                // shows a gender-based default avatar and the anonymous label.
                if (postInfo.anonymous == 0) {
                    AvatarLoader.loadAvatar(wishViewHolder.avatarView, wishInfo.post_info.userInfo);
                    wishViewHolder.nameText.setText(postInfo.userInfo.nickname);
                } else {
                    wishViewHolder.avatarView.setImageResource(isGirl ? R.drawable.wish_avatar_normal_g : R.drawable.wish_avatar_normal_b);
                    wishViewHolder.nameText.setText(R.string.wish_anonymous);
                }

                wishViewHolder.wishText.setText(postInfo.intro);
            }


            wishViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            wishViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyText.setText(R.string.wish_empty);

        } else if (holder instanceof IdentifyViewHolder) {
            IdentifyViewHolder identifyViewHolder = (IdentifyViewHolder) holder;
            identifyViewHolder.identifyText.setText(R.string.home_company_identiy_tip);
            identifyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Always returns at least one row. With no wishes, this is the placeholder, plus the header if
     * there is one (1 or 2). With 5 wishes and a header, it returns 6.
     */
    @Override
    public int getItemCount() {
        if (wishes.size() == 0) {
            return hasHeader ? 2 : 1;
        }
        return hasHeader ? wishes.size() + 1 : wishes.size();
    }

    /**
     * Example with a header and no wishes: position 0 gives 4 and position 1 gives 3. With wishes
     * present, every row except the header falls through to the superclass default.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasHeader) {
            if (position == 0) {
                return  4;
            } else if (wishes.size() == 0) {
                return  3;
            }
        } else if (wishes.size() == 0) {
            return 3;
        }
        return super.getItemViewType(position);
    }

    /**
     * Looks up each child view once when the holder is created, so binding does not repeat
     * findViewById.
     */
    class WishViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarImage;
        TextView nickText;
        TextView deleteText;
        TextView begNumText;
        ImageView sexIcon;
        ImageView avatarView;
        TextView wishText;
        TextView nameText;
        View dividerLine;
        View postView;
        View indexLine;

        public WishViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_big_avatar);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            begNumText = (TextView) itemView.findViewById(R.id.tv_beg_num);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            sexIcon = (ImageView) itemView.findViewById(R.id.iv_sex);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            wishText = (TextView) itemView.findViewById(R.id.tv_wish);
            dividerLine = itemView.findViewById(R.id.view_line);
            postView = itemView.findViewById(R.id.view_post);
            indexLine = itemView.findViewById(R.id.view_index_line);
        }
    }

    /**
     * Holder for the single placeholder row. Its text is set during binding.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_empty);
        }
    }

    /**
     * Holder for the header row at position 0.
     */
    class IdentifyViewHolder extends RecyclerView.ViewHolder {

        TextView identifyText;
        public IdentifyViewHolder(View itemView) {
            super(itemView);
            identifyText = (TextView) itemView.findViewById(R.id.tv_identify);
        }
    }
}
