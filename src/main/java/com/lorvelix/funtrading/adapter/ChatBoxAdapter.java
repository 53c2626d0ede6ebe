package com.lorvelix.funtrading.adapter;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.ChatActivity;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.activity.GroupChatActivity;
import com.lorvelix.funtrading.ui.view.GroupAvaterView;
import com.lorvelix.network.http.data.result.MomentMsgComment;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.util.DelayedTaskUtils;
import com.lorvelix.util.TimeFormatter;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists mailboxes. mail_type 0 is bound as a single-user row; any other value is bound as a group
 * row.
 */
public class ChatBoxAdapter extends RecyclerView.Adapter{

    private QDActivity activity;
    private ChatAdapter.MsgLongClickListener listener;
    private List<MailBox> mailBoxes;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatBoxViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChatBoxViewHolder) holder, position);
    }

    public void setLongClickListener(ChatAdapter.MsgLongClickListener listener){
        this.listener = listener;
    }

    public ChatBoxAdapter(QDActivity activity) {
        this.activity = activity;
    }

    /**
     * Kept by reference and may be null; getItemCount and bindItem both treat null as empty.
     */
    public void setItems(List<MailBox> mailBoxes){
        this.mailBoxes = mailBoxes;
    }

    public List<MailBox> getItems() {
        return mailBoxes;
    }

    public ChatBoxViewHolder createChatBoxViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.item_chatbox, parent, false);
        return new ChatBoxViewHolder(view);
    }

    public void bindItem(final ChatBoxViewHolder holder, int position) {
        // Returns early for a null list or a position past the end, leaving the holder as it was.
        if(null == holder || null == mailBoxes || position > mailBoxes.size()-1) {
            return;
        }
        holder.topDivider.setVisibility(View.GONE);
        final MailBox box = mailBoxes.get(position);
        // The badge shows the raw count; zero or a negative count hides it.
        if(box.unread > 0){
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText("" + box.unread);
        }else{
            holder.unreadView.setVisibility(View.GONE);
        }
        holder.timeView.setText(TimeFormatter.formatTime(activity, box._time));
        // vip and vvip count as on only when equal to 1.
        UserInfo.displayName(holder.nameView, box.name, box.vip == 1, box.vvip == 1);
        // Reset to a placeholder first; the type-specific binding below replaces it.
        holder.avatarIcon.setImageResource(R.drawable.avatar_normal);
        if (box.mail_type == 0) {
            bindUserMail(holder, box);
        } else {
            bindGroupMail(holder, box);
        }
        holder.msgIcon.setVisibility(View.GONE);

        // Each branch sets the preview text. stat 3 marks it selected only for photo, voice and
        // 100131001, and the system branch leaves selection as it was.
        switch (box.msg_type) {
            case 10002:
            case 20002:
                holder.contentView.setText("[照片]");
                holder.contentView.setSelected(box.stat == 3);
                break;
            case 10003:
            case 20003:
                holder.contentView.setText("[语音]");
                holder.contentView.setSelected(box.stat == 3);
                break;
            case 20006:
            case 20007:
            case 20008:
                // The formatted text may arrive on any thread, so it is applied on the main
                // thread. A failure leaves the previous text in place.
                ChatAdapter.formatSysMsg(box.body, box.msg_type, new GroupCache.ResultCallback() {
                    @Override
                    public void onGet(Object result) {
                        final StringBuilder builder = (StringBuilder) result;
                        // Sets the text directly when already on the main thread instead of
                        // posting.
                        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                            holder.contentView.setText(builder);
                        } else {
                            DelayedTaskUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.contentView.setText(builder);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String message) {}
                });
                break;

            case 100131001:
                ChatAdapter.setEmojiText(activity, holder.contentView, box.body);
                holder.contentView.setSelected(box.stat == 3);
                break;

            case 100131002:
                // A body that fails to parse shows a fixed caption instead of raw JSON.
                Gson gson = new Gson();
                String content = null;
                try {
                    MomentMsgComment comment = gson.fromJson(box.body, MomentMsgComment.class);
                    content = comment.comment;
                } catch (Exception e) {
                    e.printStackTrace();
                    content = "照片评论";
                }
                ChatAdapter.setEmojiText(activity, holder.contentView, content);
                holder.contentView.setSelected(false);
                break;

            case 100131003:
                holder.contentView.setText("这张照片真赞，给你送1朵玫瑰");
                holder.contentView.setSelected(false);
                break;

            case 200141004:
                try {
                    // optString turns a missing key into an empty name and a number into text,
                    // e.g. {"roomid":12} shows 12. A malformed body leaves the previous text.
                    JSONObject object = new JSONObject(box.body);
                    String roomId = object.optString("roomid");
                    holder.contentView.setText("我在" + roomId + "房间，来一起玩吧！点击进入");
                    holder.contentView.setSelected(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            // Any other type shows the body as emoji text.
            default:
                ChatAdapter.setEmojiText(activity, holder.contentView, box.body);
                holder.contentView.setSelected(false);
                break;
        }
    }

    /**
     * Group rows use INVISIBLE for the single-user avatar views, so those views keep their layout
     * space.
     */
    private void bindGroupMail(final ChatBoxViewHolder holder, final MailBox box) {
        holder.avatarIcon.setVisibility(View.INVISIBLE);
        holder.avatarFrame.setVisibility(View.INVISIBLE);
        holder.vipIcon.setVisibility(View.GONE);
        holder.avatarGroup.setVisibility(View.VISIBLE);
        // mail_id must hold a numeric group id; parseLong throws NumberFormatException otherwise.
        holder.avatarGroup.bindGroup(Long.parseLong(box.mail_id), 0);
        holder.roomView.setVisibility(View.GONE);
        holder.playingIcon.setVisibility(View.GONE);
        holder.clickView.setVisibility(View.GONE);
        // System messages show no sender prefix; others prefix the nickname, e.g. "abc" gives
        // "abc:".
        if (box.msg_type == 20006 || box.msg_type == 20007 || box.msg_type == 20008) {
            holder.senderView.setVisibility(View.GONE);
        } else {
            holder.senderView.setVisibility(View.VISIBLE);
            holder.senderView.setText(box.from_nick+":");
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group chat from mail_id alone, passing no group object.
                GroupChatActivity.start(activity, null, box.mail_id);
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null){
                    listener.onMessageLongClick(holder, box);
                }
                return false;
            }
        });
    }

    /**
     * Single-user rows load the avatar from box.icon, except the guest jid, which gets a fixed
     * icon.
     */
    private void bindUserMail(final ChatBoxViewHolder holder, final MailBox box) {
        holder.avatarIcon.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(box.gender) && box.gender.equals("f")) {//女
            holder.avatarIcon.setImageResource(R.drawable.avatar_default_f);
        } else {
            holder.avatarIcon.setImageResource(R.drawable.avatar_default_m);
        }
        holder.avatarIcon.setImageResource(R.drawable.avatar_default_m);
        holder.avatarGroup.setVisibility(View.INVISIBLE);
        holder.avatarFrame.setVisibility(View.VISIBLE);
        // guestJid is the receiver, so a null mail_id does not throw here; guestJid itself must be
        // non-null.
        if (UserInfoCache2.guestJid.equals(box.mail_id)) {
            holder.avatarIcon.setImageResource(R.drawable.msg_icon_bigjudge);
        } else {
            ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(box.icon, "avatar"), holder.avatarIcon);
        }
        holder.senderView.setVisibility(View.GONE);
        // A positive curr_room shows the playing icon and the join tap target; roomView stays
        // hidden either way.
        if(box.curr_room > 0){
            holder.roomView.setVisibility(View.GONE);
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.clickView.setVisibility(View.VISIBLE);
        }else{
            holder.roomView.setVisibility(View.GONE);
            holder.playingIcon.setVisibility(View.GONE);
            holder.clickView.setVisibility(View.GONE);
        }
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A room id of 0 opens nothing.
                if (box.curr_room != 0) {
                    GameRoomActivity.launchAsVisitor(activity, box.curr_room);
                }
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.start(activity, box.mail_id);
            }
        });
        holder.vipIcon.setVisibility(View.GONE);
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null){
                    listener.onMessageLongClick(holder, box);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mailBoxes == null ? 0 : mailBoxes.size();
    }

    public class ChatBoxViewHolder extends RecyclerView.ViewHolder {

        public View itemLayout;
        public View topDivider;
        public ImageView avatarIcon;
        public ImageView avatarFrame;
        public ImageView vipIcon;
        public GroupAvaterView avatarGroup;
        public TextView unreadView;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
        public TextView roomView;
        public TextView senderView;
        /**
         * Private, yet still reachable from the adapter because this is an inner class.
         */
        private ImageView msgIcon;
        private ImageView playingIcon;
        public View clickView;

        public ChatBoxViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_view);
            topDivider = itemView.findViewById(R.id.top_divider);
            avatarIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            avatarFrame = (ImageView) itemView.findViewById(R.id.iv_avatar_frame);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
            avatarGroup = (GroupAvaterView) itemView.findViewById(R.id.iv_avatar_group);
            unreadView = (TextView) itemView.findViewById(R.id.tv_msg_number);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            roomView = (TextView) itemView.findViewById(R.id.tv_room);
            senderView = (TextView) itemView.findViewById(R.id.tv_msg_sender);
            msgIcon = (ImageView) itemView.findViewById(R.id.iv_msg_icon);
            playingIcon = (ImageView) itemView.findViewById(R.id.iv_playing);
            clickView = itemView.findViewById(R.id.view_click);
        }
    }
}
