/*
 * Builds on PagingController's loaded, more and PAGE_SIZE state. nextPage reads a page off the
 * main thread and parses each body into a GoodsMsg. It then marks every notice of the types read.
 * On the main thread it advances the counters and either gives the view a new list or appends to
 * shown and reports the added range.
 */
package com.lorvelix.funtrading.chat.presenter;

import android.os.Message;

import com.google.gson.Gson;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.funtrading.logic.paging.PagingController;
import com.lorvelix.funtrading.ui.fragment.BaseMessageFragment;
import com.lorvelix.funtrading.ui.fragment.ChatBoxFragment;
import com.lorvelix.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the stored notices of one kind (2: comments, the photo notices; 3: the goods notices),
 * newest first; marks them read and reloads when a notice arrives (801).
 */
public class MessageHandler extends PagingController<BaseNotifyMsg> {
    private final BaseMessageFragment<BaseNotifyMsg> view;
    private final int[] types;
    private final NotifyMsgDAO dao = new NotifyMsgDAO();
    /** The list the view shows since the first page; later pages are added to it. */
    private ArrayList<BaseNotifyMsg> shown;

    @SuppressWarnings("unchecked")
    public MessageHandler(BaseMessageFragment view, int kind) {
        this.view = view;
        // Kind 3 maps to id set 1, and every other kind to set 2.
        this.types = ChatBoxFragment.getIdsByType(kind == 3 ? 1 : 2);
    }

    @Override
    public void nextPage() {
        // Captured before the task starts, since loaded only changes in onPostExecute.
        final boolean first = loaded == 0;
        new BackgroundTask() {
            ArrayList<BaseNotifyMsg> page;

            @Override
            protected void doInBackground() {
                List<BaseNotifyMsg> rows = dao.queryMsgList(types, loaded, PAGE_SIZE);
                page = new ArrayList<>(rows);
                Gson gson = new Gson();
                for (BaseNotifyMsg notice : page) {
                    try {
                        // A body Gson cannot parse throws a RuntimeException. That leaves
                        // mGoodsMsg as it was, and the notice stays in the page.
                        notice.mGoodsMsg = gson.fromJson(notice.msg_body, GoodsMsg.class);
                    } catch (RuntimeException ignored) {
                    }
                }
                // Marks every stored notice of these types read, not only the rows in this page.
                dao.updateReadStateByMstTypes(types);
            }

            @Override
            protected void onPostExecute() {
                int start = loaded;
                loaded += page.size();
                // A page of exactly PAGE_SIZE rows sets more even when nothing follows. The next
                // call then returns zero rows and clears it.
                more = page.size() == PAGE_SIZE;
                if (first) {
                    shown = page;
                    view.onDataLoaded(page);
                } else {
                    // shown is the list the view got from onDataLoaded. Appending changes the
                    // view's data before onRangeChanged reports the start index and count.
                    shown.addAll(page);
                    view.onRangeChanged(start, page.size());
                }
            }
        }.execute();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 801 && msg.obj instanceof BaseNotifyMsg) {
            refresh();
        }
    }

    @Override
    public void deleteItem(final BaseNotifyMsg item) {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                // Only the stored row is deleted, off the main thread, and shown and the view are
                // not touched here.
                dao.delete(item.msg_id);
            }
        }.execute();
    }
}
