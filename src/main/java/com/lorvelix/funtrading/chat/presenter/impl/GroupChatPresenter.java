/*
 * Runs one group conversation for its activity. It reads the group id from the intent, pages
 * stored messages through GroupMessageEngine, appends incoming and outgoing messages, and deletes
 * rows. loadGroup must run first, because every engine call uses gid and send reads group for its
 * name and nickname. offset counts the messages already shown, so each page, local send, receive
 * and delete moves it and the next page starts after them. Outgoing messages are saved and shown
 * first, then delivered, and stat records the result.
 */
package com.lorvelix.funtrading.chat.presenter.impl;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvelix.cache.GroupCache;
import com.lorvelix.callback.DataCallback;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.engine.GroupMessageEngine;
import com.lorvelix.engine.MessageConverter;
import com.lorvelix.funtrading.chat.presenter.IGroupChatPresenter;
import com.lorvelix.funtrading.ui.activity.GroupChatActivity;
import com.lorvelix.im.model.content.AudioContent;
import com.lorvelix.im.model.content.ImageContent;
import com.lorvelix.message.MessageFormatter;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WareInfoWrap;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.util.PhoneUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The group chat of GroupChatActivity (intent extra "gid") over GroupMessageEngine. */
public class GroupChatPresenter implements IGroupChatPresenter {
    /**
     * Page length for loadMessageList; a page shorter than this means the store has no older
     * messages.
     */
    private static final int PAGE_SIZE = 20;

    private final GroupChatActivity activity;
    private long gid;
    private Group group;
    /**
     * Number of messages the activity already holds, used as the start of the next page query.
     */
    private int offset;
    private boolean more = true;

    public GroupChatPresenter(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void loadGroup() {
        String id = activity.getIntent().getStringExtra("gid");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // gid stays 0 while the extra is missing. A non-numeric extra makes parseLong throw
        // NumberFormatException.
        gid = Long.parseLong(id);
        GroupCache.getGroup(gid, new GroupCache.ResultCallback<Group>() {
            @Override
            public void onGet(final Group loaded) {
                // group stays null until this arrives or if the lookup fails, and send then passes
                // null name and nickname.
                group = loaded;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.updateGroup(loaded);
                    }
                });
            }

            // A failed lookup is ignored, leaving the header as it was.
            @Override
            public void onFail(String errorMsg) {
            }
        });
    }

    @Override
    public void loadMessages() {
        // Starts again from the newest page, so messages kept in offset from an earlier load are
        // no longer counted.
        offset = 0;
        more = true;
        loadMore();
    }

    @Override
    public void loadMore() {
        GroupMessageEngine.getInstance().loadMessageList(gid, offset, PAGE_SIZE, new DataCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                List<QdGroupMsg> page = data == null ? new ArrayList<QdGroupMsg>() : (List<QdGroupMsg>) data;
                // Example: the first full page gives offset 20 and more true. A later page of 7
                // gives offset 27 and more false.
                offset += page.size();
                more = page.size() == PAGE_SIZE;
                ArrayList<QdGroupMsg> oldestFirst = new ArrayList<>(page);
                Collections.reverse(oldestFirst);
                // Stored in arrival order (a member change waits for its group lookup), shown in the order sent.
                Collections.sort(oldestFirst, new Comparator<QdGroupMsg>() {
                    @Override
                    public int compare(QdGroupMsg a, QdGroupMsg b) {
                        return Long.compare(a._time, b._time);
                    }
                });
                // Prepending adds this older batch above what is already shown.
                activity.prependMessages(MessageConverter.convert(oldestFirst));
            }
        });
    }

    @Override
    public boolean hasMore() {
        return more;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only group messages for this gid count; events for other groups or of other types are
        // dropped.
        if (msg.obj instanceof QdGroupMsg && ((QdGroupMsg) msg.obj).gid == gid) {
            offset++;
            activity.appendReceivedMessage((QdGroupMsg) msg.obj);
            // Repeats the mailbox update that onResume makes, so a message that arrives while the
            // chat is open is handled the same way.
            onResume();
        }
    }

    @Override
    public void onResume() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                MailBoxDAO.updateUnread(String.valueOf(gid), 1, 0);
            }
        }.execute();
    }

    @Override
    public void sendText(Editable text) {
        String content = text.toString();
        if (!TextUtils.isEmpty(content)) {
            // An empty box sends nothing.
            send(GroupMessageEngine.getInstance().buildGroupMessage(20001, content, null, gid));
        }
    }

    @Override
    public void sendGoods(WareInfo goods) {
        if (goods != null) {
            WareInfoWrap wrap = new WareInfoWrap();
            wrap.shop = goods;
            // The goods are sent as the Gson JSON of a WareInfoWrap holding them under shop.
            send(GroupMessageEngine.getInstance().createSubtype1001Message(new Gson().toJson(wrap), gid));
        }
    }

    @Override
    public void sendImage(String path) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        ImageContent image = new ImageContent();
        image.thumbPath = path;
        // The current time is added before hashing, so sending the same file twice gives two
        // different keys.
        image.key = PhoneUtils.digest(path + System.currentTimeMillis());
        QdGroupMsg msg = GroupMessageEngine.getInstance().buildGroupMessage(20002, image.toJson(), null, gid);
        // The message is saved and shown before the engine's image send is called.
        send(msg);
        GroupMessageEngine.getInstance().sendImageMessage(msg);
    }

    @Override
    public void sendVoice(String path) {
        send(GroupMessageEngine.getInstance().buildGroupMessage(20003, AudioContent.of(path).toJson(), null, gid));
    }

    private void send(final QdGroupMsg msg) {
        GroupMessageEngine.getInstance().saveGroupMessage(msg, group == null ? null : group.name,
                MessageFormatter.format(msg), group == null ? null : group.nickname);
        // A local message also takes a place in the list, so the next page must skip it.
        offset++;
        activity.appendMessage(msg);
        deliver(msg);
    }

    private void deliver(final QdGroupMsg msg) {
        // stat ends at 1 on success or 2 on failure. The message object is changed in place after
        // it is already shown.
        GroupMessageEngine.getInstance().sendGroupMessageWithCallback(msg, new DataCallback() {
            @Override
            public void onSuccess(Object data) {
                msg.stat = 1;
            }

            @Override
            public void onFailure(Object error) {
                msg.stat = 2;
            }
        });
    }

    @Override
    public <T extends QdBaseMsg> void resendMessage(T msg) {
        // stat goes back to 0 before the retry. msg must be a QdGroupMsg, or the cast below throws
        // ClassCastException.
        msg.stat = 0;
        deliver((QdGroupMsg) msg);
    }

    @Override
    public void deleteMessage(final QdBaseMsg msg) {
        // offset drops at once, while the row is deleted later on a background task.
        offset--;
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                IMDBHelper.getInstance().delete(QdGroupMsg.class, "_id=?", new String[]{String.valueOf(msg.rowid)});
            }
        }.execute();
    }
}
