/*
 * Loads the whole conversation list from MailBoxDAO in one background query rather than by pages.
 * nextPage marks the list as finished and records the row count in loaded. Events 260, 262 and 264
 * trigger refresh, which reloads the whole list.
 */
package com.lorvelix.funtrading.mvp.chat.presenter;

import android.os.Message;

import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.funtrading.logic.paging.PagingController;
import com.lorvelix.funtrading.ui.fragment.ChatMsgFragment;
import com.lorvelix.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/** The conversation list: every conversation, newest first; reloaded on new messages (260, 262, 264). */
public class ChatMsgPresenter extends PagingController<MailBox> {
    private final ChatMsgFragment view;

    public ChatMsgPresenter(ChatMsgFragment view) {
        this.view = view;
    }

    @Override
    public void nextPage() {
        new BackgroundTask() {
            List<MailBox> boxes;

            @Override
            protected void doInBackground() {
                boxes = MailBoxDAO.queryMailBoxList();
            }

            @Override
            protected void onPostExecute() {
                // One query returns every row, so there is never a next page.
                more = false;
                loaded = boxes == null ? 0 : boxes.size();
                // A null result still reaches the view as an empty list.
                view.onDataLoaded(boxes == null ? new ArrayList<MailBox>() : new ArrayList<>(boxes));
            }
        }.execute();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 260 || msg.what == 262 || msg.what == 264) {
            refresh();
        }
    }

    @Override
    public void deleteItem(final MailBox item) {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                // Only the database row is removed; the view is not told here.
                MailBoxDAO.deleteMailBox(item.mail_id, item.mail_type);
            }
        }.execute();
    }
}
