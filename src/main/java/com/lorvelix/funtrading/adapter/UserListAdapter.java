/*
 * Binds a UserInfo list to rows and opens ProfileActivity for a tapped user, passing both the user
 * and its jid. type is accepted but never stored, so every list renders the same way. setData
 * replaces the list and notifies at once.
 */
package com.lorvelix.funtrading.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.utils.image.AvatarLoader;

import java.util.List;

/**
 * Rows of users (friends, room fans): avatar and name; a tap opens the user's profile. The list is
 * kept by reference, so the caller's changes show after a notify call. type names the list kind;
 * the screens pass only 0, the plain list.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    private final QDActivity activity;
    /**
     * Null until setData is called, and a null list shows no rows.
     */
    private List<UserInfo> users;

    public UserListAdapter(QDActivity activity, int type) {
        this.activity = activity;
    }

    public void setData(List<UserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        UserInfo user = users.get(position);
        // Called for every bind, so a recycled row always gets the new user's avatar request.
        AvatarLoader.displayAvatar(holder.avatarView, user);
        user.displayName(holder.nameView);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatarView;
        TextView nameView;

        UserViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps on a row with no adapter position are dropped, which avoids users.get(-1).
            if (position != RecyclerView.NO_POSITION) {
                UserInfo user = users.get(position);
                // The activity passed to the constructor is the Context the profile screen starts
                // from.
                ProfileActivity.start(activity, user, user.jid);
            }
        }
    }
}
