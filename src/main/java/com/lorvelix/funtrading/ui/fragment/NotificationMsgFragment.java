/*
 * Shows the notification message list and lets the user delete a message with a long press. A
 * MessageHandler created with this fragment and 3 loads and deletes the messages. It calls back
 * into onDataLoaded, loadMore and onRangeChanged, which update the NotifyMsgAdapter and the empty
 * view. While the fragment is in the lazy-resumed state, ChatSession is marked with the
 * "goods_notify_3" tag, and it is cleared on pause.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.ChatAdapter;
import com.lorvelix.funtrading.adapter.NotifyMsgAdapter;
import com.lorvelix.funtrading.chat.presenter.MessageHandler;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.ChatSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通知消息
 */
public class NotificationMsgFragment extends BaseMessageFragment<BaseNotifyMsg> {

    /**
     * Kept in a field so the item listener can dismiss it; each long press replaces it with a new
     * dialog.
     */
    private Dialog dialog;

    @Override
    protected void initAdapter() {
        adapter = new NotifyMsgAdapter((QDActivity) getActivity());
    }

    @Override
    protected void initData() {
        // Passes this fragment so the handler can deliver its results to the callbacks below; the
        // 3 matches the value given to ChatSession in onLazyResume.
        pager = new MessageHandler(this, 3);
    }

    @Override
    protected void onHandlerMessage(Message message) {
        pager.handleMessage(message);
    }

    @Override
    public void onDataLoaded(ArrayList<BaseNotifyMsg> messages) {
        ((NotifyMsgAdapter) adapter).setMessages(messages);
        adapter.notifyDataSetChanged();
        updateEmptyView(getString(R.string.notification));
    }

    @Override
    public void loadMore() {
        // Reports one new row at the top, rebinds every row so positions are shown correctly, and
        // scrolls to the top so the new row is visible.
        adapter.notifyItemRangeInserted(0, 1);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        recyclerView.smoothScrollToPosition(0);
        updateEmptyView(getString(R.string.notification));
    }

    @Override
    public void onRangeChanged(int startPosition, int size) {
        adapter.notifyItemRangeInserted(startPosition, size);
        // Defers onLoadFinished and clearing the loading flag until after the insertion has been
        // posted to the RecyclerView, so another page load cannot start in the same pass.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onLoadFinished();
                loading = false;
            }
        });
        updateEmptyView(getString(R.string.notification));
    }


    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        ((NotifyMsgAdapter)adapter).setLongClickListener(new ChatAdapter.MsgLongClickListener() {
            @Override
            public void onMessageLongClick(RecyclerView.ViewHolder holder, Object msg) {
                List<String> lists = Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg));
                // The pressed message is kept when the dialog opens. The delete below looks up
                // its current index by msg_id when the item is clicked, as a reload replaces the
                // list's objects.
                final BaseNotifyMsg pressed = (BaseNotifyMsg) msg;
                dialog = DialogUtils.generateListDialog(getActivity(), lists, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                        // Position 0 is the first entry of long_click_items_msg and deletes the
                        // message; any other entry only closes the dialog.
                        if (position1 == 0) {
                            dialog.dismiss();
                            ArrayList<BaseNotifyMsg> messages = ((NotifyMsgAdapter) adapter).getMessages();
                            // Searches from the end for the pressed msg_id. Example: ids [7, 9,
                            // 12] with 9 pressed gives position 2, then 1. If the message is gone,
                            // position ends at -1 and nothing is removed.
                            int position = messages.size() - 1;
                            while (position >= 0 && messages.get(position).msg_id != pressed.msg_id) {
                                position--;
                            }
                            if (position < 0) {
                                return;
                            }
                            BaseNotifyMsg message = ((NotifyMsgAdapter) adapter).getMessages().remove(position);
                            adapter.notifyItemRemoved(position);
                            // Rebinds the rows after the removed one so their positions stay
                            // current.
                            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                            // The row leaves the adapter before the handler is asked to delete it,
                            // so the list updates right away.
                            pager.deleteMessage(message);
                            updateEmptyView(getString(R.string.notification));
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onLazyResume() {
        super.onLazyResume();
        // The tag is set only while the fragment is resumed and is cleared in onLazyPause.
        ChatSession.sessionTag = "goods_notify_3";
        ChatSession.getInstance().updateSession("goods_notify_3", 3);
    }

    /**
     * Builds the fragment with the lazy-load flag in its arguments, under the same key
     * NewRankProFragment uses for its pages.
     */
    public static NotificationMsgFragment newInstance(boolean lazyload){
        NotificationMsgFragment f = new NotificationMsgFragment();
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", lazyload);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onLazyPause() {
        super.onLazyPause();
        ChatSession.sessionTag = null;
    }
}
