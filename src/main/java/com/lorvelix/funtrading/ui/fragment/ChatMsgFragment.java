/*
 * Provides the chat tab of a message list built on BaseMessageFragment. It supplies a
 * ChatBoxAdapter and a ChatMsgPresenter as pager, and forwards every handler message to that
 * presenter. It implements the callbacks onDataLoaded, loadMore, onRangeChanged and refreshItem,
 * which update the adapter and the empty view. The handler is registered with the mail and message
 * observables and MessageEngine only while the fragment is resumed. A long press offers to delete
 * a mailbox row: the row is removed from the adapter's items, and the presenter is asked to delete
 * it.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.lorvelix.app.AppContainer;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.ChatAdapter;
import com.lorvelix.funtrading.adapter.ChatBoxAdapter;
import com.lorvelix.funtrading.mvp.chat.presenter.ChatMsgPresenter;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatMsgFragment extends BaseMessageFragment<MailBox> {
    /**
     * Kept in a field so the item listener built with it can dismiss it. Each long press replaces
     * it.
     */
    private Dialog longClickDialog;
    @Override
    protected void initAdapter() {
        adapter = new ChatBoxAdapter((QDActivity) getActivity());
    }

    @Override
    protected void initData() {
        // pager is the presenter. Every handler message and every deletion goes to it.
        pager = new ChatMsgPresenter(this);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        pager.handleMessage(msg);

    }

    @Override
    public void onDataLoaded(ArrayList dataList) {
        ((ChatBoxAdapter) adapter).setItems(dataList);
        adapter.notifyDataSetChanged();
        updateEmptyView(getString(R.string.chat));
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
       ((ChatBoxAdapter)adapter).setLongClickListener(new ChatAdapter.MsgLongClickListener() {
           @Override
           public void onMessageLongClick(RecyclerView.ViewHolder holder, Object msg) {
               List<String> items = Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg));
               // The list can be reloaded while the dialog is open, so the pressed mailbox
               // is looked up again by id and type when delete is chosen.
               final MailBox target = (MailBox) msg;
               longClickDialog = DialogUtils.generateListDialog(getActivity(), items, new AdapterView.OnItemClickListener() {
                   @Override
                   public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                       if(pos == 0){
                           longClickDialog.dismiss();
                           List<MailBox> boxes = ((ChatBoxAdapter)adapter).getItems();
                           // Searches from the last row backwards, so when rows repeat, the last
                           // match is the one removed. With no match, nothing is removed or
                           // deleted.
                           int position = boxes.size() - 1;
                           while (position >= 0 && !(boxes.get(position).mail_type == target.mail_type && boxes.get(position).mail_id.equals(target.mail_id))) {
                               position--;
                           }
                           if (position < 0) {
                               return;
                           }
                           MailBox mailBox = ((ChatBoxAdapter)adapter).getItems().remove(position);

                           adapter.notifyItemRemoved(position);
                           adapter.notifyItemRangeChanged(position,adapter.getItemCount()-position);
                           // The presenter gets the object removed from the list, not the pressed
                           // one; both have the same id and type.
                           pager.deleteItem(mailBox);
                           updateEmptyView(getString(R.string.chat));
                       }else {
                           longClickDialog.dismiss();
                       }
                   }
               });

              longClickDialog .show();
           }
       });
    }

    @Override
    public void loadMore() {
        adapter.notifyItemRangeInserted(0,1);
        adapter.notifyItemRangeChanged(0,adapter.getItemCount());
        recyclerView.smoothScrollToPosition(0);
        updateEmptyView(getString(R.string.chat));
    }

    @Override
    public void onRangeChanged(int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart,itemCount);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onLoadFinished();
                loading = false;
            }
        });
        updateEmptyView(getString(R.string.chat));
    }

    public void refreshItem(int index) {
        // Rebinds a single row at an adapter position.
        adapter.notifyItemChanged(index);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Registration here and removal in onPauseLazy use the same three sources, so the handler
        // receives only while the tab is resumed.
        AppContainer.getInstance().mailObservable.addHandler(handler);
        AppContainer.getInstance().msgObservable.addHandler(handler);
        MessageEngine.getInstance().addHandler(handler);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        AppContainer.getInstance().mailObservable.removeHandler(handler);
        AppContainer.getInstance().msgObservable.removeHandler(handler);
        MessageEngine.getInstance().removeHandler(handler);
    }
    /**
     * Stores lazyLoad in the arguments under intent_boolean_lazyLoad. Android keeps fragment
     * arguments across re-creation, so this factory should be used instead of a constructor plus a
     * field.
     */
    public static ChatMsgFragment newInstance(boolean lazyLoad) {

        ChatMsgFragment chatMsgFragment = new ChatMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        chatMsgFragment.setArguments(bundle);
        return chatMsgFragment;
    }
}
