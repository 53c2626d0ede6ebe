/*
 * Provides the comment tab of the same message list. It supplies an AuctionMsgAdapter and a
 * MessageHandler built with 2, and forwards handler messages to it. It shares the chat tab's
 * callback bodies, except that the empty view uses the comment label. While resumed, it names
 * goods_notify_2 as ChatSession's current key after clearing that session, and pausing unsets the
 * key. A long press offers to delete one notification: it is removed from the adapter's items and
 * then passed to the presenter.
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
import com.lorvelix.funtrading.adapter.AuctionMsgAdapter;
import com.lorvelix.funtrading.adapter.ChatAdapter;
import com.lorvelix.funtrading.chat.presenter.MessageHandler;
import com.lorvelix.util.ChatSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentMsgFragment extends BaseMessageFragment<BaseNotifyMsg>{
    /**
     * Kept in a field so the item listener built with it can dismiss it. Each long press replaces
     * it.
     */
    private Dialog longClickDialog;

    @Override
    protected void initAdapter() {
        adapter = new AuctionMsgAdapter((QDActivity) getActivity());
    }

    @Override
    protected void initData() {
        // The 2 passed here matches the key suffix and the second argument given to ChatSession in
        // onResumeLazy.
        pager = new MessageHandler(this, 2);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        pager.handleMessage(msg);
    }

    @Override
    public void onDataLoaded(ArrayList dataList) {
        ((AuctionMsgAdapter) adapter).setItems(dataList);
        adapter.notifyDataSetChanged();
        updateEmptyView(getString(R.string.comment));
    }

    @Override
    public void loadMore() {
        // Reports one new row at position 0, rebinds all rows so their positions stay right, and
        // scrolls to the top.
        adapter.notifyItemRangeInserted(0, 1);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        recyclerView.smoothScrollToPosition(0);
        updateEmptyView(getString(R.string.comment));
    }

    @Override
    public void onRangeChanged(int positionStart, int itemCount) {
        // Reports the inserted range. Then a posted runnable calls onLoadFinished and clears
        // loading, after this call returns, on the view's thread.
        adapter.notifyItemRangeInserted(positionStart, itemCount);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onLoadFinished();
                loading = false;
            }
        });
        updateEmptyView(getString(R.string.comment));
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        ((AuctionMsgAdapter)adapter).setLongClickListener(new ChatAdapter.MsgLongClickListener() {
            @Override
            public void onMessageLongClick(RecyclerView.ViewHolder holder, Object msg) {
                List<String> items = Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg));
                // A reload can replace the list while the dialog is open, so the pressed message
                // is looked up again by msg_id when delete is chosen.
                final BaseNotifyMsg pressed = (BaseNotifyMsg) msg;
                longClickDialog = DialogUtils.generateListDialog(getActivity(), items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        if(pos == 0){
                            longClickDialog.dismiss();
                            ArrayList<BaseNotifyMsg> messages = ((AuctionMsgAdapter)adapter).getItems();
                            int position = messages.size() - 1;
                            // Searches from the end by msg_id alone, so with duplicates the last
                            // match is removed. With no match it returns without removing or
                            // deleting anything.
                            while (position >= 0 && messages.get(position).msg_id != pressed.msg_id) {
                                position--;
                            }
                            if (position < 0) {
                                return;
                            }
                            BaseNotifyMsg msg = ((AuctionMsgAdapter)adapter).getItems().remove(position);

                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position,adapter.getItemCount()-position);
                            // The presenter gets the object removed from the list, which has the
                            // same msg_id as the pressed one.
                            pager.deleteItem(msg);
                            updateEmptyView(getString(R.string.comment));
                        }else {
                            longClickDialog.dismiss();
                        }
                    }
                });

                longClickDialog .show();
            }
        });
    }
    /**
     * Stores lazyLoad in the arguments under intent_boolean_lazyLoad, which Android keeps when it
     * re-creates the fragment.
     */
    public static CommentMsgFragment newInstance(boolean lazyLoad) {

        CommentMsgFragment commentMsgFragment = new CommentMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        commentMsgFragment.setArguments(bundle);
        return commentMsgFragment;
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // The key is set here and reset to null in onPauseLazy, so currentKey names this session
        // only while the tab is resumed. The session is also cleared on every resume.
        ChatSession.currentKey = "goods_notify_2";
        ChatSession.getInstance().clear("goods_notify_2", 2);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        ChatSession.currentKey = null;
    }
}
