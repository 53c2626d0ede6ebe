/*
 * Lists users to invite, each row with an avatar, a name, and either an invite button or an
 * invited label chosen by the user's ifInvoked flag. The room id, game id and game name come in
 * through the setters and are copied into the broadcast that a button tap sends. A tap sets the
 * user's flag and rebinds that row, so the button gives way to the label. The adapter writes to
 * the caller's UserInfo objects rather than keeping its own state per row.
 */
package com.lorvelix.funtrading.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.funtrading.ui.view.LoadingDialog;

import java.util.List;

public class InviteFriendsAdapter extends RecyclerView.Adapter {

    private Activity activity;

    /**
     * The caller's list is held by reference; taps set ifInvoked on its elements, so the invited
     * state persists for as long as the caller keeps these objects.
     */
    private List<UserInfo> users;

    /**
     * The room id, game id and game name are read only when a tap builds the broadcast, so they
     * must be set before the user can tap.
     */
    private long roomId;
    private String gameId;
    private String gameName;

    public InviteFriendsAdapter(List<UserInfo> users, Activity activity) {
        this.users = users;
        this.activity = activity;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public InviteViewHolder inflateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.item_invoke_friends, parent, false);
        return new InviteViewHolder(view);
    }

    public void bindItem(InviteViewHolder holder, int pos) {
        // The row is left untouched for a null list, a null holder or a position past the end;
        // with 3 users, pos 3 gives 2 < 3 and returns.
        if(users == null || ((users.size() - 1) < pos) || (holder == null)) return;
        UserInfo user = users.get(pos);
        AvatarLoader.displayAvatar(holder.avatarView, user);
        // The avatar frame is never shown in this list.
        holder.avatarFrameView.setVisibility(View.GONE);
        holder.nameView.setText(user.getName());
        // The two lines below always show exactly one of the button and the invited label, so a
        // recycled row never keeps the previous user's state.
        holder.invokeButton.setVisibility(user.ifInvoked ? View.GONE : View.VISIBLE);
        holder.invokedView.setVisibility(user.ifInvoked ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((InviteViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }


    public class InviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatarView;
        ImageView avatarFrameView;
        TextView nameView;
        TextView invokedView;
        Button invokeButton;

        public InviteViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            avatarFrameView = (ImageView) view.findViewById(R.id.iv_avatar_frame);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            invokedView = (TextView) view.findViewById(R.id.tv_invoked);
            invokeButton = (Button) view.findViewById(R.id.btn_invoke);
            invokeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tap is ignored when the holder no longer maps to an adapter position, for
            // example while its row is being removed.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            LoadingDialog.createLoadingDialog(activity, "");
            UserInfo user = users.get(pos);
            Intent intent = new Intent("invoke_msg");
            // setPackage limits delivery of the broadcast to receivers in this app's own package.
            intent.setPackage(activity.getPackageName());
            intent.putExtra("type", 1);
            intent.putExtra("user_info", user);
            intent.putExtra("room_id", roomId);
            intent.putExtra("game_name", gameName);
            intent.putExtra("game_id", gameId);
            activity.sendBroadcast(intent);

            // The flag is set after the broadcast is sent; notifyItemChanged rebinds the row, and
            // bindItem then reads the flag to hide the button and show the label.
            user.ifInvoked = true;
            notifyItemChanged(getAdapterPosition());
        }
    }

}
