/*
 * Binds the room's seat list to grid cells and reports taps to the SeatClickListener with the seat
 * and its index. ownerJid is kept apart from the seats, and setting it rebinds every cell, so the
 * crown follows owner changes. The seat list is held by reference and never copied, so changes the
 * caller makes to seats need a notify call before they show.
 */
package com.lorvelix.funtrading.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.callback.SeatClickListener;
import com.lorvelix.funtrading.R;
import com.lorvelix.network.http.data.result.GameSeatPosition;
import com.lorvelix.utils.image.AvatarLoader;

import java.util.List;

/**
 * Seats of the game room grid: seat number, the seated user's avatar (a crown on the room
 * owner), a "ready" mark for state 2, and a lock look for a closed seat (state -1, no user).
 * A tap goes to the listener with the seat and its index.
 */
public class GameSeatAdapter extends RecyclerView.Adapter<GameSeatAdapter.SeatViewHolder> {

    private final Activity activity;
    private final List<GameSeatPosition> seats;
    private final SeatClickListener<GameSeatPosition> listener;
    /**
     * Null until setOwnerJid is called, and while null no cell shows a crown.
     */
    private String ownerJid;

    public GameSeatAdapter(Activity activity, List<GameSeatPosition> seats, SeatClickListener<GameSeatPosition> listener) {
        this.activity = activity;
        this.seats = seats;
        this.listener = listener;
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
        notifyDataSetChanged();
    }

    @Override
    public SeatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeatViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_game_seat, parent, false));
    }

    @Override
    public void onBindViewHolder(SeatViewHolder holder, int position) {
        GameSeatPosition seat = seats.get(position);
        // Seat labels are 1-based: position 0 shows "1" and position 7 shows "8".
        holder.numberView.setText(String.valueOf(position + 1));
        if (seat.userInfo != null) {
            AvatarLoader.displayAvatar(holder.avatarView, seat.userInfo);
            // An occupied seat is enabled whatever its state, so only empty seats can look closed.
            holder.avatarView.setEnabled(true);
        } else {
            // Clearing the drawable keeps a recycled cell from showing the previous occupant's
            // avatar.
            holder.avatarView.setImageDrawable(null);
            // For an empty seat, state -1 disables the avatar and any other state, such as 0 or 2,
            // leaves it enabled.
            holder.avatarView.setEnabled(seat.state != -1);
        }
        // The crown shows only when the seated user's jid equals ownerJid. A user with no jid, or
        // a null ownerJid, never gets one.
        holder.crownView.setVisibility(seat.userInfo != null && seat.userInfo.jid != null
                && seat.userInfo.jid.equals(ownerJid) ? View.VISIBLE : View.GONE);
        // The ready mark depends only on state, so an empty seat in state 2 still shows it.
        holder.readyView.setVisibility(seat.state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return seats == null ? 0 : seats.size();
    }

    class SeatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView numberView;
        ImageView avatarView;
        ImageView crownView;
        View readyView;

        SeatViewHolder(View view) {
            super(view);
            numberView = (TextView) view.findViewById(R.id.tv_seat_num);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            crownView = (ImageView) view.findViewById(R.id.iv_crown);
            readyView = view.findViewById(R.id.tv_ready);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the cell is being removed or the data changed before layout, so
            // the tap is dropped instead of indexing seats with -1.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onSeatClick(seats.get(position), position);
            }
        }
    }
}
