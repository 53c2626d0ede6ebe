/*
 * Binds FriendsPhotoActivity's moments to rows and routes the two button taps. btn_like calls
 * MessageManager.shareMoment with a callback that does nothing with the result. btn_comment calls
 * activity.scrollToMoment with the moment and its position. setMoments only swaps the reference,
 * so the activity must notify after it.
 */
package com.lorvelix.funtrading.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.callback.DataCallback;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.engine.MessageManager;
import com.lorvelix.entity.Moment;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.FriendsPhotoActivity;
import com.lorvelix.utils.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Friends' photos: author and photo per row. "Like" sends the author a like message for the
 * photo; "comment" opens the screen's comment bar for it and scrolls the row above the bar.
 */
public class MomentAdapter extends RecyclerView.Adapter<MomentAdapter.MomentViewHolder> {

    private final FriendsPhotoActivity activity;
    /**
     * Null until setMoments is called, and a null list shows no rows.
     */
    private List<Moment> moments;

    public MomentAdapter(FriendsPhotoActivity activity) {
        this.activity = activity;
    }

    public void setMoments(List<Moment> moments) {
        this.moments = moments;
    }

    @Override
    public MomentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MomentViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_moment, parent, false));
    }

    @Override
    public void onBindViewHolder(MomentViewHolder holder, int position) {
        Moment moment = moments.get(position);
        if (moment.userInfo != null) {
            AvatarLoader.displayAvatar(holder.avatarView, moment.userInfo);
            moment.userInfo.displayName(holder.nameView);
        } else {
            // Cancelling the pending load keeps an earlier avatar request from finishing later
            // into this recycled row.
            ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
            holder.avatarView.setImageDrawable(null);
            holder.nameView.setText(null);
        }
        ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(moment.res, "avatar"), holder.photoView);
    }

    @Override
    public int getItemCount() {
        return moments == null ? 0 : moments.size();
    }

    class MomentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatarView;
        TextView nameView;
        ImageView photoView;

        MomentViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            photoView = (ImageView) view.findViewById(R.id.iv_photo);
            view.findViewById(R.id.btn_like).setOnClickListener(this);
            view.findViewById(R.id.btn_comment).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps on a row with no adapter position are dropped, which avoids moments.get(-1).
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Moment moment = moments.get(position);
            // Only btn_like and btn_comment get this listener, so the else branch handles
            // btn_comment.
            if (v.getId() == R.id.btn_like) {
                MessageManager.getInstance().shareMoment(moment, new DataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                    }
                });
            } else {
                activity.scrollToMoment(moment, position);
            }
        }
    }
}
