/*
 * Process-wide singleton that keeps a list of group ids. Its one Handler is registered with both
 * notifyMsgDispatcher and MessageCenter when the instance is built. Notify messages of type
 * 100134018 add the group_id found in their JSON body, and messages whose what is 4199 remove the
 * id they carry. Each actual change sends an empty 4200 message to every registered listener
 * Handler, which can then query containsGroup or hasGroups.
 */
package com.lorvelix.funtrading.ui.model;

import android.os.Handler;
import android.os.Message;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.engine.MessageCenter;
import com.lorvelix.app.AppContainer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRoomTracker {
    private static volatile GroupRoomTracker instance;
    private ArrayList<Handler> listeners = new ArrayList<>();
    private ArrayList<Long> groupIds = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds it, so the first
     * getInstance call must happen on a thread that has one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4199) {
                // msg.obj must be a Long. Because groupId is a long, the call below boxes it and
                // ArrayList.remove(Object) removes that value rather than an index.
                long groupId = (Long) msg.obj;
                if (groupIds.contains(groupId)) {
                    groupIds.remove(groupId);
                    notifyListeners();
                }
            } else {
                // Every other message is cast to BaseNotifyMsg and ignored unless its type
                // matches.
                BaseNotifyMsg message = ((BaseNotifyMsg) msg.obj);
                if (message != null && message.msg_type == 100134018) {
                    try {
                        JSONObject obj = new JSONObject(message.msg_body);
                        // A missing "group" or "group_id" key throws JSONException. It is caught
                        // below and the ids stay unchanged.
                        JSONObject group = obj.getJSONObject("group");
                        if (group != null) {
                            long groupId = group.getLong("group_id");
                            // The contains check keeps each id in the list once, and listeners
                            // hear only about real changes.
                            if (!groupIds.contains(groupId)) {
                                groupIds.add(groupId);
                                notifyListeners();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private GroupRoomTracker() {
        AppContainer.getInstance().notifyMsgDispatcher.addHandler(handler);
        MessageCenter.getInstance().addHandler(handler);
    }

    private void notifyListeners() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).sendEmptyMessage(4200);
            }
        }
    }

    public static GroupRoomTracker getInstance() {
        if (instance == null) {
            synchronized (GroupRoomTracker.class) {
                if (instance == null) {
                    instance = new GroupRoomTracker();
                }
            }
        }
        return instance;
    }

    public void addListener(Handler listener) {
        // A handler added twice is stored once, so it gets one message per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Handler listener) {
        listeners.remove(listener);
    }

    public boolean containsGroup(long groupId) {
        return groupIds.contains(groupId);
    }

    public boolean hasGroups() {
        return groupIds.size() > 0;
    }
}
