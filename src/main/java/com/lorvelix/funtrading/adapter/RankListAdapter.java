/*
 * Shows a ranked list of users. Rows 0 to 2 get a large framed avatar and a distinct name colour
 * with no number, and later rows get a small avatar and their rank number. The stat line under
 * each name depends on rankType, and rankPeriod chooses the field and wording. Both are set by
 * setRankMode, while setUsers sets the data. Neither setter notifies the view, so the caller
 * triggers the redraw. Tapping the row or either avatar opens that user's profile by jid.
 */
package com.lorvelix.funtrading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.utils.image.AvatarLoader;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * rankType and rankPeriod stay 0 until setRankMode is called. A rankType of 0 matches no case
     * in bindItem's stat switch, so the stat views are left unchanged.
     */
    private int rankType;
    private int rankPeriod;
    private List<UserInfo> users;


    public void setRankMode(int rankType, int rankPeriod) {
        this.rankType = rankType;
        this.rankPeriod = rankPeriod;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    public RankListAdapter(Context context) {
        this.context = context;
    }

    public RankViewHolder inflateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_rank_list, parent, false);
        return new RankViewHolder(view);
    }

    public void bindItem(RankViewHolder holder, int position) {
        // The row is skipped for a null list or a position past the end; with 5 users, position 5
        // exceeds 4 and returns.
        if((users == null) || (position > (users.size() -1))) return;
        // The name colour is reset to white on every bind, because the top-three cases override it
        // and a recycled holder would otherwise keep that colour.
        holder.nameView.setTextColor(Color.parseColor("#ffffff"));
        UserInfo userInfo = users.get(position);
        userInfo.displayName(holder.nameView);
        // Positions 0 to 2 share one layout and differ only in frame drawable and name colour. Any
        // later position shows its one-based rank, so position 4 displays "5".
        switch (position) {
            case 0:
                holder.mainView.setBackgroundResource(R.color.color_19191a);
                // INVISIBLE keeps the number's and small avatar's space in the layout, unlike
                // GONE, which the default branch uses for the big avatar.
                holder.numberView.setVisibility(View.INVISIBLE);
                holder.avatarView.setVisibility(View.INVISIBLE);
                holder.bigAvatarView.setVisibility(View.VISIBLE);
                holder.bigAvatarFrameView.setVisibility(View.VISIBLE);
                AvatarLoader.displayAvatar(holder.bigAvatarView, userInfo);
                holder.bigAvatarFrameView.setImageResource(R.drawable.ranking_no1);
                holder.dividerView.setVisibility(View.GONE);
                holder.nameView.setTextColor(Color.parseColor("#f04d27"));
                break;
            case 1:
                holder.mainView.setBackgroundResource(R.color.color_19191a);
                holder.numberView.setVisibility(View.INVISIBLE);
                holder.avatarView.setVisibility(View.INVISIBLE);
                holder.bigAvatarView.setVisibility(View.VISIBLE);
                holder.bigAvatarFrameView.setVisibility(View.VISIBLE);
                AvatarLoader.displayAvatar(holder.bigAvatarView, userInfo);
                holder.bigAvatarFrameView.setImageResource(R.drawable.ranking_no2);
                holder.dividerView.setVisibility(View.GONE);
                holder.nameView.setTextColor(Color.parseColor("#ffab2f"));
                break;
            case 2:
                holder.mainView.setBackgroundResource(R.color.color_19191a);
                holder.numberView.setVisibility(View.INVISIBLE);
                holder.avatarView.setVisibility(View.INVISIBLE);
                holder.bigAvatarView.setVisibility(View.VISIBLE);
                holder.bigAvatarFrameView.setVisibility(View.VISIBLE);
                AvatarLoader.displayAvatar(holder.bigAvatarView, userInfo);
                holder.bigAvatarFrameView.setImageResource(R.drawable.ranking_no3);
                holder.dividerView.setVisibility(View.GONE);
                holder.nameView.setTextColor(Color.parseColor("#2bacef"));
                break;
            default:
                holder.mainView.setBackgroundResource(R.color.color_333339);
                holder.numberView.setVisibility(View.VISIBLE);
                holder.numberView.setText("" + (position + 1));
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.bigAvatarView.setVisibility(View.GONE);
                holder.bigAvatarFrameView.setVisibility(View.GONE);
                AvatarLoader.displayAvatar(holder.avatarView, userInfo);
                holder.dividerView.setVisibility(View.VISIBLE);
                break;
        }
        // The extra divider appears only on index 3, the first row after the top three, and is
        // hidden on all other rows so that recycled holders do not keep it.
        if(position == 3) {
            holder.divider3View.setVisibility(View.VISIBLE);
        } else {
            holder.divider3View.setVisibility(View.GONE);
        }
        holder.cityView.setText(userInfo.location);
        // Each binder sets its own visibility of the rank text, gold icon and up icon, since all
        // four rank types share the same views.
        switch (rankType) {
            case 1: // 魅力榜
                bindCharmStats(holder, userInfo);
                break;
            case 2: // 金豆榜
                bindGoldStats(holder, userInfo);
                break;
            case 3:
                bindPlayStats(holder, userInfo);
                break;
            case 4: // 积分榜
                bindScore(holder, userInfo);
                break;
        }
    }

    /**
     * The score board hides both icons and shows the rank string with the score after the points
     * label.
     */
    private void bindScore(RankViewHolder holder, UserInfo userInfo) {
        holder.upIconView.setVisibility(View.GONE);
        holder.goldIconView.setVisibility(View.GONE);
        holder.rankView.setVisibility(View.VISIBLE);
        holder.rankView.setText(userInfo.getRankStr());
        holder.contentView.setText("积分：" + userInfo.rank_score);
    }

    private void bindPlayStats(RankViewHolder holder, UserInfo userInfo) {
        holder.rankView.setVisibility(View.GONE);
        holder.goldIconView.setVisibility(View.GONE);
        holder.upIconView.setVisibility(View.GONE);

        // Periods 21 and 22 show a win rate with a percent sign. Periods 1 to 6 show play_count
        // with the wins suffix, and any other period shows play_count with the games suffix; for
        // example, period 4 with play_count 12 shows "12胜".
        if(rankPeriod == 21 || rankPeriod == 22) {
            holder.contentView.setText("胜率：" + userInfo.winRate + "%");
        } else if(rankPeriod >= 1 && rankPeriod <= 6){
            holder.contentView.setText(userInfo.play_count + "胜");
        } else {
            holder.contentView.setText(userInfo.play_count + "场");
        }
    }

    /**
     * The gold drawable saved in the holder is restored here, because bindCharmStats replaces the
     * image on this same view. Period 3 shows the total gold_num with no up arrow; other periods
     * show increase_gold_num with the arrow.
     */
    private void bindGoldStats(RankViewHolder holder, UserInfo userInfo) {
        holder.rankView.setVisibility(View.GONE);
        holder.goldIconView.setVisibility(View.VISIBLE);
        holder.goldIconView.setImageDrawable(holder.goldIconDrawable);
        if(rankPeriod == 3) {
            holder.contentView.setText("" + userInfo.gold_num);
        } else {
            holder.contentView.setText("" + userInfo.increase_gold_num);
        }

        if(rankPeriod == 3) {
            holder.upIconView.setVisibility(View.GONE);
        } else {
            holder.upIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The charm board always shows increase_charm under the charm icon, and only hides the up
     * arrow for period 3.
     */
    private void bindCharmStats(RankViewHolder holder, UserInfo userInfo) {
        holder.rankView.setVisibility(View.GONE);
        holder.goldIconView.setVisibility(View.VISIBLE);
        holder.goldIconView.setImageResource(R.drawable.list_icon_charm);
        holder.contentView.setText("" + userInfo.increase_charm);
        if(rankPeriod == 3) {
            holder.upIconView.setVisibility(View.GONE);
        } else {
            holder.upIconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RankViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }


    public class RankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView numberView;
        TextView nameView;
        TextView cityView;
        TextView rankView;
        TextView contentView;
        ImageView avatarView;
        ImageView upIconView;
        ImageView goldIconView;
        View mainView;
        View dividerView;
        View divider3View;
        ImageView bigAvatarView;
        ImageView bigAvatarFrameView;
        /**
         * Captured from the layout in the constructor, so the gold icon can be put back after a
         * charm binding has replaced it.
         */
        Drawable goldIconDrawable;

        public RankViewHolder(View view) {
            super(view);
            numberView = (TextView) view.findViewById(R.id.tv_number);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            cityView = (TextView) view.findViewById(R.id.tv_city);
            rankView = (TextView) view.findViewById(R.id.tv_rank);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            upIconView = (ImageView) view.findViewById(R.id.iv_up_icon);
            goldIconView = (ImageView) view.findViewById(R.id.iv_gold_icon);
            goldIconDrawable = goldIconView.getDrawable();
            mainView = view.findViewById(R.id.main_view);
            dividerView = view.findViewById(R.id.divider);
            divider3View = view.findViewById(R.id.diviver3);
            bigAvatarView = (ImageView) view.findViewById(R.id.iv_avatar_big);
            bigAvatarFrameView = (ImageView) view.findViewById(R.id.iv_avatar_big_frame);
            // The row and both avatars share this holder's onClick; the avatar hidden in a given
            // row simply gets no taps.
            avatarView.setOnClickListener(this);
            bigAvatarView.setOnClickListener(this);
            mainView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time. The guard covers NO_POSITION (-1) and a list that
            // has shrunk since the row was bound.
            int pos = getAdapterPosition();
            if((users == null) || (pos < 0) || (pos > (users.size() - 1))) return;
            UserInfo userInfo = users.get(pos);
            // The profile is opened from the jid alone, with null as the second argument.
            ProfileActivity.start(context, null, userInfo.jid);
        }
    }

}
