/*
 * Abstract adapter that asks the subclass for data on every call. getGroups is read for the count
 * and again for each bind, so it must return the same list between them. getMailBox is asked once
 * per bound row. A tap hands the row view itself to onItemClick, and the subclass works out which
 * group it is.
 */
package com.lorvelix.funtrading.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.db.bean.MailBox;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.view.GroupAvaterView;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.util.TimeFormatter;

import java.util.List;

/**
 * The user's group chats: group avatar, name (or the name made from members) and the time of the
 * last message. The host supplies the groups and the mail boxes, and handles row taps.
 */
public abstract class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder> {

    protected abstract List<Group> getGroups();

    protected abstract MailBox getMailBox(long gid);

    public abstract void onItemClick(View view);

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_list, parent, false);
        // Each created row gets its own listener, which passes the tapped view on unchanged.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v);
            }
        });
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        Group group = getGroups().get(position);
        holder.avatarView.bindGroup(group.groupId, 0);
        // A null or empty name falls back to defaultName.
        holder.nameView.setText(TextUtils.isEmpty(group.name) ? group.defaultName : group.name);
        MailBox mailBox = getMailBox(group.groupId);
        // A group with no mail box gets an empty time explicitly, so a recycled row does not keep
        // the previous group's time.
        holder.timeView.setText(mailBox == null ? "" : TimeFormatter.formatTime(holder.itemView.getContext(), mailBox._time));
    }

    @Override
    public int getItemCount() {
        List<Group> groups = getGroups();
        // A null list from getGroups shows no rows.
        return groups == null ? 0 : groups.size();
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        GroupAvaterView avatarView;
        TextView nameView;
        TextView timeView;

        GroupViewHolder(View view) {
            super(view);
            avatarView = (GroupAvaterView) view.findViewById(R.id.iv_avatar_group);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            timeView = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
