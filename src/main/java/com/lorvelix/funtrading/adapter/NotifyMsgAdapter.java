/*
 * Renders notification messages in two row layouts: view type 2 with agree and ignore controls for
 * msg_type 100134011, and view type 1 for every other type. Each row reads the message's
 * already-parsed mGoodsMsg body and stays blank when that body is null. Tapping a row opens a
 * profile or a web page according to the body's action code, and some message types also open a
 * group screen. Agreeing to or ignoring an invitation sends a reply request; on success the
 * message's process_state is changed in memory and through NotifyMsgDAO, and the row is redrawn on
 * the UI thread. Long presses go to an optional listener.
 */
package com.lorvelix.funtrading.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.GroupActivity;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TimeFormatter;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.CompanyInfo;
import com.lorvelix.network.http.data.result.InviteCompany;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NotifyMsgAdapter extends RecyclerView.Adapter {

    private QDActivity activity;

    /**
     * The list starts empty, so getItemCount and getItemViewType work before setMessages is
     * called; updateCompanyStatus finds entries in it with indexOf.
     */
    private ArrayList<BaseNotifyMsg> messages;

    /**
     * The listener may stay null; both long-click handlers check it before calling.
     */
    private ChatAdapter.MsgLongClickListener listener;

    public NotifyMsgAdapter(QDActivity activity) {
        this.activity = activity;
        messages = new ArrayList<>();
    }

    /**
     * Only the reference is replaced; nothing here calls a notify method, so the caller triggers
     * the redraw.
     */
    public void setMessages(ArrayList<BaseNotifyMsg> messages) {
        this.messages = messages;
    }


    /**
     * A type of 2 gets the invitation layout and holder, and any other value gets the plain one.
     * Because InvitedViewHolder extends NotifyViewHolder, bindItem accepts both.
     */
    public NotifyViewHolder inflateViewHolder(ViewGroup parent, final int type) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if(type == 2) {
            return new InvitedViewHolder(inflater.inflate(R.layout.item_msg_notification_invited, parent, false));
        }
        View view = inflater.inflate(R.layout.item_msg_notification, parent, false);
        return new NotifyViewHolder(view);
    }

    public void bindItem(final NotifyViewHolder holder, int pos) {
        // A message without a parsed body is not bound below, so a recycled holder's text and
        // row listeners are cleared first.
        holder.titleView.setText("");
        holder.contentView.setText("");
        holder.itemLayout.setOnClickListener(null);
        holder.itemLayout.setOnLongClickListener(null);
        // Invitation rows take their own path; bindInvitedItem checks that the holder really is an
        // InvitedViewHolder before casting.
        if(getItemViewType(pos) == 2) {
            bindInvitedItem(holder, pos);
            return;
        }
        BaseNotifyMsg notifyMsg = messages.get(pos);
        final GoodsMsg goodsMsg = notifyMsg.mGoodsMsg;
        // A message without a parsed goods body is left unbound.
        if(goodsMsg == null) return;

        // msg_type 100134013 uses the reduced binding in bindGoodsMessage, which receives the time
        // separately because it gets only the body.
        if(notifyMsg.msg_type == 100134013) {
            bindGoodsMessage(holder, goodsMsg, notifyMsg._time);
            return;
        }

        // A final copy of the message that the anonymous listeners below can capture.
        final BaseNotifyMsg notice = notifyMsg;
        // Without a friend the row shows the app notice icon and the fixed system-message title;
        // otherwise it shows the friend's avatar and nickname.
        if(goodsMsg.friend == null) {
            holder.avatarView.setImageResource(R.drawable.notice_icon_bean);
            holder.titleView.setText("系统消息");
        } else {
            AvatarLoader.displayAvatar(holder.avatarView, goodsMsg.friend);
            holder.titleView.setText(goodsMsg.friend.nickname);
        }
        holder.contentView.setText(goodsMsg.content);
        holder.timeView.setText(TimeFormatter.formatTime(activity, notifyMsg._time));
        // The thumbnail and its frame are shown or hidden together, depending on whether the body
        // has a shop, so a recycled row never keeps an earlier thumbnail.
        if(goodsMsg.shop == null) {
            holder.goodsIconView.setVisibility(View.GONE);
            holder.goodsIconFrameView.setVisibility(View.GONE);
        } else {
            holder.goodsIconView.setVisibility(View.VISIBLE);
            holder.goodsIconFrameView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(goodsMsg.shop.thumbnail, "moment"), holder.goodsIconView);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("notification_adapter_action:" + goodsMsg.action);
                // Action 1 opens the friend's profile when a friend is present, and action 3 opens
                // the url in the web view when it is non-empty; other action values do nothing
                // here.
                switch (goodsMsg.action) {
                    case 1:
                        if(goodsMsg.friend != null) {
                            ProfileActivity.start(activity, goodsMsg.friend, goodsMsg.friend.jid);
                        }
                        break;
                    case 3:
                        if(!TextUtils.isEmpty(goodsMsg.url)) {
                            WebViewActivity.open(activity, goodsMsg.url);
                        }
                        break;
                    default:
                        break;
                }

                // 群组相关跳转
                if (notice.msg_type == 100134014 || notice.msg_type == 100134016 || notice.msg_type == 100134017) {
                    GroupActivity.start(activity, goodsMsg.group);
                }
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMessageLongClick(holder, notice);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // The avatar opens the friend's profile whatever the row's action code is.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goodsMsg.friend != null) {
                    ProfileActivity.start(activity, goodsMsg.friend, goodsMsg.friend.jid);
                }
            }
        });

        holder.goodsIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goodsMsg.shop != null) {
                }

            }
        });

    }

    /**
     * Binds msg_type 100134013 rows. A body without wish returns at once and leaves the row as
     * bindItem cleared it. Anonymous wishes (anonymous == 1) and bodies without a friend show the
     * system title. Each branch installs its own avatar listener, which replaces any listener left
     * on a recycled holder.
     */
    private void bindGoodsMessage(NotifyViewHolder holder, final GoodsMsg goodsMsg, long time) {
        if(goodsMsg.wish == null) return;
        if(goodsMsg.wish.anonymous == 1 || goodsMsg.friend == null) { // 匿名
            holder.titleView.setText("系统消息");
            holder.avatarView.setImageResource(R.drawable.notice_icon_bean);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            holder.titleView.setText(goodsMsg.friend.nickname);
            AvatarLoader.displayAvatar(holder.avatarView, goodsMsg.friend);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, goodsMsg.friend, goodsMsg.friend.jid);
                }
            });
        }
        holder.contentView.setText(goodsMsg.content);
        // The empty listener and the null long-click listener replace the handlers that a recycled
        // holder may still carry from another message type.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.itemLayout.setOnLongClickListener(null);
        // This row type never shows a goods thumbnail.
        holder.goodsIconView.setVisibility(View.GONE);
        holder.goodsIconFrameView.setVisibility(View.GONE);
        holder.timeView.setText(TimeFormatter.formatTime(activity, time));
    }

    /**
     * Binds invitation rows. Title, content, time and click handling follow the same rules as the
     * plain rows, and the process_state decides which invitation controls appear.
     */
    private void bindInvitedItem(NotifyViewHolder holder, int pos) {
        if(!(holder instanceof InvitedViewHolder)) return;
        final InvitedViewHolder invitedViewHolder = (InvitedViewHolder) holder;
        final BaseNotifyMsg notice = messages.get(pos);
        final GoodsMsg msg = notice.mGoodsMsg;
        // A null body leaves the row as bindItem cleared it, without binding any controls.
        if(msg == null) return;

        if(msg.friend == null) {
            holder.avatarView.setImageResource(R.drawable.notice_icon_bean);
            holder.titleView.setText("系统消息");
        } else {
            AvatarLoader.displayAvatar(holder.avatarView, msg.friend);
            holder.titleView.setText(msg.friend.nickname);
        }
        holder.contentView.setText(msg.content);
        holder.timeView.setText(TimeFormatter.formatTime(activity, notice._time));

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("notification_adapter_action:" + msg.action);
                switch (msg.action) {
                    case 1:
                        if(msg.friend != null) {
                            ProfileActivity.start(activity, msg.friend, msg.friend.jid);
                        }
                        break;
                    case 3:
                        if(!TextUtils.isEmpty(msg.url)) {
                            WebViewActivity.open(activity, msg.url);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMessageLongClick(invitedViewHolder, notice);
                }
                return false;
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(msg.friend != null) {
                    ProfileActivity.start(activity, msg.friend, msg.friend.jid);
                }
            }
        });
        // A state of -1 shows the ignored label, 0 shows the agree and ignore buttons, and 1 shows
        // the agreed label. Any other value matches no case, so the visibilities stay as the
        // layout or a recycled holder left them.
        switch (notice.process_state) {
            case -1:
                invitedViewHolder.agreeView.setVisibility(View.GONE);
                invitedViewHolder.ignoreView.setVisibility(View.GONE);
                invitedViewHolder.ignoredView.setVisibility(View.VISIBLE);
                invitedViewHolder.agreedView.setVisibility(View.GONE);
                break;
            case 0:
                invitedViewHolder.agreeView.setVisibility(View.VISIBLE);
                invitedViewHolder.ignoreView.setVisibility(View.VISIBLE);
                invitedViewHolder.ignoredView.setVisibility(View.GONE);
                invitedViewHolder.agreedView.setVisibility(View.GONE);
                break;
            case 1:
                invitedViewHolder.agreeView.setVisibility(View.GONE);
                invitedViewHolder.ignoreView.setVisibility(View.GONE);
                invitedViewHolder.ignoredView.setVisibility(View.GONE);
                invitedViewHolder.agreedView.setVisibility(View.VISIBLE);
                break;
        }
        // Agree sends 1 and ignore sends -1; on success the same value becomes process_state, so
        // the next bind takes the matching case above.
        invitedViewHolder.agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCompanyStatus(msg.company, 1, notice);
            }
        });
        invitedViewHolder.ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCompanyStatus(msg.company, -1, notice);
            }
        });
    }

    /**
     * Shows a progress dialog and sends the reply for the company's id; every outcome dismisses
     * the dialog, and all view work is posted through runOnUiThread.
     */
    private void updateCompanyStatus(final CompanyInfo companyInfo, final int processState, final BaseNotifyMsg msg) {
        activity.showProgressDialog("");
        UserRequest userRequest = new UserRequest();
        userRequest.replyCompanyInvite(companyInfo.company_id, processState, new NetCallback<BaseResult, String>() {
            @Override
            public void onSuccess(BaseResult result) {
                // An accepted invitation is recorded in SessionManager as an InviteCompany built
                // from the company's id and name before the row is updated.
                if(processState == 1) { // 接受
                    InviteCompany inviteCompany = new InviteCompany();
                    inviteCompany.companyId = companyInfo.company_id;
                    inviteCompany.companyName = companyInfo.company_name;
                    SessionManager.addInviteCompany(inviteCompany);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        // The position is looked up again when the response arrives, because rows
                        // can move while the request is pending. If the message is no longer in
                        // the list (-1), neither the row nor the stored state changes.
                        int pos = messages.indexOf(msg);
                        if(pos >= 0) {
                            // The state is set before notifyItemChanged so that the rebind shows
                            // the new controls, and NotifyMsgDAO then saves it under the message's
                            // msg_id.
                            msg.process_state = processState;
                            notifyItemChanged(pos);
                            NotifyMsgDAO notifyMsgDAO = new NotifyMsgDAO();
                            notifyMsgDAO.updateProcessState(msg.msg_id, msg.process_state);
                        }
                    }
                });

            }

            @Override
            public void onFailed(String errorMsg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        activity.showToast("操作失败，请重试");
                    }
                });
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NotifyViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * msg_type 100134011 maps to 2 and everything else maps to 1. bindItem calls this again to
     * route the binding, so the two always agree.
     */
    @Override
    public int getItemViewType(int position) {
        BaseNotifyMsg msg = messages.get(position);
        if(msg.msg_type == 100134011) return 2;
        else return 1;
    }

    /**
     * Returns the live list itself, so changes made by the caller show up here.
     */
    public ArrayList<BaseNotifyMsg> getMessages() {
        return messages;
    }

    /**
     * 设置长按时间监听
     */
    public void setLongClickListener(
            ChatAdapter.MsgLongClickListener longClickListener) {
        this.listener = longClickListener;
    }

    /**
     * Adds the invitation controls: agreeView and ignoreView are the action buttons, and
     * agreedView and ignoredView are the result labels that bindInvitedItem switches by
     * process_state.
     */
    class InvitedViewHolder extends NotifyViewHolder {

        TextView agreeView;
        TextView ignoreView;

        TextView agreedView;
        TextView ignoredView;

        public InvitedViewHolder(View view) {
            super(view);
            agreeView = (TextView) view.findViewById(R.id.tv_agree);
            ignoreView = (TextView) view.findViewById(R.id.tv_ignore);
            agreedView = (TextView) view.findViewById(R.id.tv_agreed);
            ignoredView = (TextView) view.findViewById(R.id.tv_ignored);
        }
    }

    /**
     * The views shared by both row types. InvitedViewHolder runs this constructor on the
     * invitation layout as well, so these ids are looked up in both layouts.
     */
    class NotifyViewHolder extends RecyclerView.ViewHolder {

        View itemLayout;
        ImageView avatarView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        ImageView goodsIconView;
        ImageView goodsIconFrameView;

        public NotifyViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_layout);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            titleView = (TextView) view.findViewById(R.id.tv_msg_title);
            contentView = (TextView) view.findViewById(R.id.tv_msg_content);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            goodsIconView = (ImageView) view.findViewById(R.id.iv_goods_icon);
            goodsIconFrameView = (ImageView) view.findViewById(R.id.iv_goods_icon_frame);
        }
    }

}
