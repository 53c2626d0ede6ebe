/*
 * Turns incoming one-to-one, notice and group messages into system notifications with a running
 * count per session key. update and dispatch check the chat's mute setting, build the key, notify
 * id, title, preview text and tap intent, and hand them to show. show skips any session that
 * isOpen reports as open, adds to the count in counts and posts or replaces the notification under
 * the notify id. enterSession and its three aliases drop the count and cancel the notification
 * when a session is opened.
 */
package com.lorvelix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.campus.QDApplication;
import com.lorvelix.db.bean.ChatSettingData;
import com.lorvelix.db.dao.ChatSettingDataDAO;
import com.lorvelix.funtrading.adapter.ChatAdapter;
import com.lorvelix.funtrading.ui.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the new messages of each session (one-to-one "p2p_<jid>", group "group_<gid>", notices
 * "goods_notify_<kind>") and shows them as a system notification, unless that session is open.
 * The open session is known under four names (chat, group chat, comments, notices).
 */
public class ChatSession {
    private static final String CHANNEL = "chat";
    private static final ChatSession instance = new ChatSession();

    /**
     * These four are compared against session keys in isOpen; a field left null matches no key.
     */
    public static String currentChatKey;
    public static String currentChat;
    public static String currentKey;
    public static String sessionTag;

    /**
     * Unread totals per session key; it is read and written only inside the synchronized show and
     * enterSession, so they lock on the single instance.
     */
    private final Map<String, Integer> counts = new HashMap<>();

    public static ChatSession getInstance() {
        return instance;
    }

    /** A one-to-one message or a notice. */
    public static class Entry {
        public String id;
        public String jid;
        public String name;
        public String content;
        public int msgType;
        public int count;
        public int badge;
    }

    /** A group message. */
    public static class Info {
        public boolean isGroup;
        public String groupId;
        public String jid;
        public String name;
        public String content;
        public int messageType;
        public int unread;
        public int extra;
    }

    /**
     * The entry's id serves as the chat id for the mute check and as the source of the notify id.
     */
    public void update(Entry entry) {
        if (isMuted(entry.id, 0)) {
            return;
        }
        // Every type in this range shares one session key and notify id 3, so such notices pile
        // into a single notification.
        if (entry.msgType >= 100132000 && entry.msgType < 100135000) {
            show("goods_notify_3", 3, "系统通知", entry.content, entry.count, new Intent().putExtra("tab_index", 2));
        } else {
            // Without a jid, a tap opens the tab like a notice; with one, it opens that one-to-one
            // chat.
            show("p2p_" + entry.id, parseId(entry.id), entry.name, preview(entry.msgType, entry.content),
                    entry.count, entry.jid == null ? new Intent().putExtra("tab_index", 2)
                            : new Intent().putExtra("chat_id", entry.jid).putExtra("is_group", false));
        }
    }

    /** Worded as the conversation list words the message; a member change's words may come later. */
    public void dispatch(final Info info) {
        if (isMuted(info.groupId, 1)) {
            return;
        }
        // Only types 20006 to 20008 are worded through ChatAdapter.formatSysMsg, and may show once
        // its callback runs; any other type is shown at once.
        if (info.messageType < 20006 || info.messageType > 20008) {
            showGroup(info, preview(info.messageType, info.content));
            return;
        }
        ChatAdapter.formatSysMsg(info.content, info.messageType, new GroupCache.ResultCallback<StringBuilder>() {
            @Override
            public void onGet(StringBuilder text) {
                showGroup(info, text.toString());
            }

            @Override
            public void onFail(String error) {
                // When wording fails, the raw content is shown rather than nothing.
                showGroup(info, info.content);
            }
        });
    }

    private void showGroup(Info info, String text) {
        // The id is negated so group 12 (id -12) and friend 12 (id 12) get separate notifications;
        // each group message adds exactly one to the count.
        show("group_" + info.groupId, -parseId(info.groupId), info.name, text, 1,
                new Intent().putExtra("chat_id", info.groupId).putExtra("is_group", true));
    }

    /** A muted chat: the friend's (type 0) or group's (type 1) "receive notify" switch is off. */
    private static boolean isMuted(String chatId, int chatType) {
        ChatSettingData setting = ChatSettingDataDAO.getChatSettingData(chatId, chatType);
        // By the code, a chat counts as muted when a setting row exists and receive_notify equals
        // 1; with no row, notifications are shown.
        return setting != null && setting.receive_notify == 1;
    }

    /** The session is open: its count and notification go. */
    public synchronized void enterSession(String key, int notifyId) {
        // The count is removed before the cancel, so the next message for this key starts again
        // from 1.
        counts.remove(key);
        NotificationManager manager = manager();
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }

    /**
     * clearNotification, clear and updateSession all do the same as enterSession.
     */
    public void clearNotification(String key, int notifyId) {
        enterSession(key, notifyId);
    }

    public void clear(String key, int notifyId) {
        enterSession(key, notifyId);
    }

    public void updateSession(String key, int notifyId) {
        enterSession(key, notifyId);
    }

    /** Keeps the chat settings the server pushed (JSON). */
    public void applySettings(String json) {
        // Without a context nothing is stored; the JSON is kept as-is in the "chat_settings"
        // preferences under "settings".
        Context context = QDApplication.getContext();
        if (context != null) {
            context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE).edit()
                    .putString("settings", json).apply();
        }
    }

    private boolean isOpen(String key) {
        return key.equals(currentChatKey) || key.equals(currentChat) || key.equals(currentKey)
                || key.equals(sessionTag);
    }

    /** open: the extras that MainActivity reads when the notification is tapped (a notice has no jid). */
    private synchronized void show(String key, int notifyId, String title, String text, int count, Intent open) {
        // A message for the session on screen neither counts nor notifies.
        if (isOpen(key)) {
            return;
        }
        Integer old = counts.get(key);
        // A count of 0 or less still adds one: with 2 already and count 0, total becomes 3 and the
        // text reads "[3条] " plus the preview.
        int total = (old == null ? 0 : old) + Math.max(count, 1);
        counts.put(key, total);
        NotificationManager manager = manager();
        // The count is kept even when no manager is available, so a later notification includes
        // these messages.
        if (manager == null) {
            return;
        }
        Context context = QDApplication.getContext();
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The request code is the notify id and FLAG_UPDATE_CURRENT replaces the extras, so
        // tapping always opens the latest target of that session.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(TextUtils.isEmpty(title) ? "新消息" : title)
                .setContentText(total > 1 ? "[" + total + "条] " + text : text)
                .setNumber(total)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notifyId, open.setClass(context, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Reusing the notify id replaces the session's earlier notification instead of adding
        // another.
        manager.notify(notifyId, notification);
    }

    private static NotificationManager manager() {
        Context context = QDApplication.getContext();
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Image and voice types (both numbering ranges) give fixed labels; for type 200141004 the
     * roomid from the JSON content is put into the text, and unreadable JSON falls back to the raw
     * content.
     */
    private static String preview(int type, String content) {
        switch (type) {
            case 10002:
            case 20002:
                return "[图片]";
            case 10003:
            case 20003:
                return "[语音]";
            case 200141004:
                try {
                    return "我在" + new JSONObject(content).optString("roomid") + "房间，来一起玩吧！点击进入";
                } catch (JSONException e) {
                    return content;
                }
            default:
                return content;
        }
    }

    /**
     * "123" gives 123; a non-numeric id gives its hashCode; null makes parseInt throw and gives 0.
     */
    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return id == null ? 0 : id.hashCode();
        }
    }
}
