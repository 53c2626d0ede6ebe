/*
 * Shows group rows with a check mark and hands each tap's position and GroupChooseEntity to the
 * listener. The adapter never changes a state itself. The listener must update the entities in the
 * shared list and call a notify method, or the marks stay as they were.
 */
package com.lorvelix.funtrading.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.entity.GroupChooseEntity;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.view.BaseStubLinearLayout;

import java.util.ArrayList;

/**
 * Groups to post to, row 0 being "all". The check mark is selected for state 1 (chosen) and 0
 * (always included, shown disabled); a tap reports the row to the listener, which changes states.
 */
public class GroupChooseAdapter extends RecyclerView.Adapter<GroupChooseAdapter.GroupViewHolder> {

    private final Activity activity;
    /**
     * Held by reference, so state changes the listener makes to these entities show on the next
     * bind.
     */
    private final ArrayList<GroupChooseEntity> groups;
    private BaseStubLinearLayout.OnItemClickListener itemClickListener;

    public GroupChooseAdapter(Activity activity, ArrayList<GroupChooseEntity> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    public void setOnItemClickListener(BaseStubLinearLayout.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_group_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        GroupChooseEntity group = groups.get(position);
        holder.nameView.setText(group.name);
        // Cases: state 1 gives selected and enabled, state 0 gives selected and disabled, and
        // state -1 gives unselected and enabled. Any other value is drawn like 1.
        holder.checkView.setSelected(group.state != -1);
        // A state-0 row is disabled only in look. Its tap still reaches the listener, which must
        // ignore it if the row may not change.
        holder.checkView.setEnabled(group.state != 0);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView checkView;

        GroupViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            checkView = (ImageView) view.findViewById(R.id.iv_check);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on a row with no adapter position are dropped, which avoids groups.get(-1).
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(position, groups.get(position));
            }
        }
    }
}
