/*
 * Shows system notifications with the app icon, plus a title and content parsed from each
 * message's JSON msg_body with Gson, and a formatted time. Parsing runs on every bind rather than
 * being cached per message. The Gson instance is created on the first bind and reused afterwards.
 * The list is replaced through setMessages, which does not notify the view.
 */
package com.lorvelix.funtrading.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.funtrading.R;
import com.lorvelix.util.TimeFormatter;
import com.lorvelix.ui.activity.QDActivity;
import com.google.gson.Gson;

import java.util.List;

public class SysNotifyAdapter extends RecyclerView.Adapter {

    private QDActivity activity;
    private List<BaseNotifyMsg> messages;
    /**
     * Created on the first bind rather than in the constructor, then kept for every later bind.
     */
    private Gson gson;

    public SysNotifyAdapter(QDActivity activity) {
        this.activity = activity;
    }

    public void setMessages(List<BaseNotifyMsg> messages) {
        this.messages = messages;
    }

    public SysNotifyViewHolder inflateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.item_sys_notify, parent, false);
        return new SysNotifyViewHolder(view);
    }

    public void bindItem(SysNotifyViewHolder holder, int pos) {
        // Nothing is bound for a null holder, a null list or a position past the end; with 2
        // messages, pos 2 gives 1 < 2 and returns.
        if((holder == null) || (messages == null) || ((messages.size() - 1) < pos)) return;
        BaseNotifyMsg msg = messages.get(pos);

        // The icon is the same launcher image for every row.
        holder.iconView.setImageResource(R.drawable.ic_launcher);
        if(gson == null) {
            gson = new Gson();
        }
        // A body that fails to parse is only logged. Title and content are then left empty,
        // while the icon and time are still set.
        holder.titleView.setText("");
        holder.contentView.setText("");
        try {
            // Any exception thrown while parsing the body or reading the parsed object is caught
            // below, so the row keeps the cleared title and content.
            GoodsMsg goodsMsg = gson.fromJson(msg.msg_body, GoodsMsg.class);
            holder.titleView.setText(goodsMsg.title);
            holder.contentView.setText(goodsMsg.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The time is set outside the try block, so it appears even when the body could not be
        // parsed.
        holder.timeView.setText(TimeFormatter.formatTime(activity, msg._time));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SysNotifyViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    class SysNotifyViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView timeView;


        public SysNotifyViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            timeView = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
