/*
 * RecyclerView adapter that shows auction notifications, one row per BaseNotifyMsg in a list the
 * caller supplies. Each row inflates item_msg_auction into a GoodsViewHolder whose views are
 * looked up once. Binding fills the sender avatar, name, emoji-aware content and formatted time
 * from the message's mGoodsMsg, and it wires row clicks and long presses to listeners that may be
 * null. The chat button appears for two message types and opens a chat about the shop with the
 * friend; tapping the avatar opens that friend's profile.
 */
package com.lorvelix.funtrading.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.ChatActivity;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.funtrading.ui.view.BaseStubLinearLayout;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AuctionMsgAdapter extends RecyclerView.Adapter {
    /**
     * Serves as the Context for inflation, emoji text and time formatting, and as the starting
     * activity for the chat and profile screens.
     */
    private QDActivity activity;
    private ArrayList<BaseNotifyMsg> items;
    private ChatAdapter.MsgLongClickListener longClickListener;
    private BaseStubLinearLayout.OnItemClickListener itemClickListener;

    public AuctionMsgAdapter(QDActivity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    public void setLongClickListener(ChatAdapter.MsgLongClickListener listener){
        this.longClickListener = listener;
    }

    /**
     * Keeps the caller's list object itself and does not notify the RecyclerView, so the caller
     * must call a notify method after the swap.
     */
    public void setItems(ArrayList<BaseNotifyMsg> items){
        this.items = items;
    }

    /**
     * Returns the live list; changes made to it appear in the adapter only after a notify call.
     */
    public ArrayList<BaseNotifyMsg> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the same auction layout and holder.
        return createGoodsViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a GoodsViewHolder.
        bindGoodsItem((GoodsViewHolder)baseViewHolder, position);
    }

    public GoodsViewHolder createGoodsViewHolder(ViewGroup viewGroup,int viewType){
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the layout params resolve.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_msg_auction, viewGroup, false);
        return new GoodsViewHolder(view);
    }

    /**
     * When mGoodsMsg is null, the text and row listeners a recycled holder showed are cleared.
     */
    public void bindGoodsItem(final GoodsViewHolder holder, final int position){
        // The listeners below capture position as it was at bind time.
        final BaseNotifyMsg msg = items.get(position);
        if(msg.mGoodsMsg != null){
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, msg);
                    }
                }
            });
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(longClickListener != null){
                        longClickListener.onMessageLongClick(holder, msg);
                    }
                    // Returning false leaves the long press unconsumed, so the row's click
                    // listener can still run on release.
                    return false;
                }
            });
            ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(msg.mGoodsMsg.friend.avatar, "avatar"), holder.avatarView);
            holder.senderName.setText(msg.mGoodsMsg.friend.nickname);
            ChatAdapter.setEmojiText(activity, holder.contentView, msg.mGoodsMsg.content);
            holder.timeView.setText(TimeFormatter.formatTime(activity, msg._time));
            // Visibility is set in both branches so that a recycled holder never carries another
            // message's chat button state.
            if (msg.msg_type == 100133003 || msg.msg_type == 100133004){
                holder.chatButton.setVisibility(View.VISIBLE);
            }else {
                holder.chatButton.setVisibility(View.GONE);
            }
            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatActivity.start(activity, msg.mGoodsMsg.shop, msg.mGoodsMsg.friend);
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile opens only when the goods message names a friend.
                    if (msg.mGoodsMsg.friend != null){
                        ProfileActivity.start(activity, msg.mGoodsMsg.friend, msg.mGoodsMsg.friend.jid);
                    }
                }
            });
        } else {
            holder.senderName.setText("");
            holder.contentView.setText("");
            holder.itemLayout.setOnClickListener(null);
            holder.itemLayout.setOnLongClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    static public class BaseViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        ImageView avatarView;
        TextView senderName;
        TextView contentView;
        TextView timeView;
        View chatLayout;

        public BaseViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            senderName = (TextView) itemView.findViewById(R.id.tv_sender_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            chatLayout = itemView.findViewById(R.id.layout_chat);
        }
    }

    class GoodsViewHolder extends BaseViewHolder {
        ImageView goodsIcon;
        View chatButton;
        public GoodsViewHolder(View itemView) {
            super(itemView);
            goodsIcon = (ImageView) itemView.findViewById(R.id.iv_goods_icon);
            // Uses the same id as chatLayout in the base holder, so both fields point to one view.
            chatButton = itemView.findViewById(R.id.layout_chat);
        }
    }

}
