/*
 * Builds one-to-one and group message rows and the conversation-list entries that point at them.
 * Both row builders go through fill, which sets the shared fields and settles msg_uuid: a sent
 * message gets a fresh random uuid written into its reserve, and a received one takes the uuid
 * from its reserve or falls back to jid_msgid. The MailBox builders copy the message's time, type,
 * rowid and uuid, so an entry carries whatever rowid the row holds at that moment.
 */
package com.lorvelix.message;

import android.text.TextUtils;

import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.bean.QdOneMsg;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds message rows and conversation entries. An own message gets a new uuid, which rides in its
 * reserve ("msg_uuid"), so that the peer stores the same uuid and its read receipt names it.
 */
public class MessageFactory {
    private static final String UUID_KEY = "msg_uuid";

    public static QdOneMsg createMsg(int type, String msgid, String content, boolean isSend, String jid,
                                     int stat, long time, String reserve) {
        QdOneMsg msg = new QdOneMsg();
        fill(msg, type, msgid, content, isSend, jid, stat, time, reserve);
        return msg;
    }

    public static QdGroupMsg createGroupMsg(int type, long gid, String msgid, String content, boolean isSend,
                                           String jid, int stat, long time, int gstat, String reserve) {
        QdGroupMsg msg = new QdGroupMsg();
        fill(msg, type, msgid, content, isSend, jid, stat, time, reserve);
        msg.gid = gid;
        msg.gstat = gstat;
        return msg;
    }

    private static void fill(QdBaseMsg msg, int type, String msgid, String content, boolean isSend, String jid,
                             int stat, long time, String reserve) {
        msg.msgtype = type;
        msg.msgid = msgid;
        msg.content = content;
        // direct is 0 for a message this user sends and 1 for one received.
        msg.direct = isSend ? 0 : 1;
        msg.jid = jid;
        msg.stat = stat;
        msg._time = time;
        // parse never returns null, so a sent message always ends up with at least
        // {"msg_uuid":...} as its reserve, and a reserve that is not JSON is replaced rather than
        // kept.
        JSONObject extra = parse(reserve);
        if (isSend) {
            msg.msg_uuid = UUID.randomUUID().toString();
            try {
                extra.put(UUID_KEY, msg.msg_uuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg.reserve = extra.toString();
        } else {
            // optString gives "" for a missing key. For example, jid "a@x" and msgid "42" with no
            // uuid give "a@x_42", so the same incoming message always maps to the same uuid. The
            // received reserve is stored exactly as it arrived.
            String uuid = extra.optString(UUID_KEY);
            msg.msg_uuid = TextUtils.isEmpty(uuid) ? jid + "_" + msgid : uuid;
            msg.reserve = reserve;
        }
    }

    /**
     * A null, empty or malformed reserve yields a new empty object instead of failing.
     */
    private static JSONObject parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    /**
     * The reserve with the subtype of a folded type: the digits after the base type (10012, 10013
     * or 20014), e.g. 100131004 gives messagesubtype 1004.
     */
    public static String buildReserve(QdBaseMsg msg) {
        JSONObject extra = parse(msg.reserve);
        String type = String.valueOf(msg.msgtype);
        // Five-digit base types such as 10002 add nothing.
        if (type.length() > 5) {
            try {
                extra.put("messagesubtype", type.substring(5));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The reserve is always re-serialized, so a reserve that is not JSON comes back as "{}".
        return extra.toString();
    }

    /** The conversation entry of a one-to-one message. */
    public static MailBox createMailBox(QdOneMsg msg, String preview, int stat) {
        // One-to-one entries are keyed by the peer's jid with mail_type 0, and have no name or
        // nick.
        return createMailBox(msg.jid, 0, null, msg._time, preview, msg.rowid, msg.msgtype, msg.jid, null, stat,
                msg.msg_uuid);
    }

    public static MailBox createMailBox(String mailId, int mailType, String name, long time, String preview,
                                        long rowid, int msgType, String fromJid, String fromNick, int stat,
                                        String msgUuid) {
        MailBox box = new MailBox();
        box.mail_id = mailId;
        box.mail_type = mailType;
        box.name = name;
        box._time = time;
        box.body = preview;
        box.msg_id = rowid;
        box.msg_type = msgType;
        box.from_nick = fromNick;
        box.stat = stat;
        box.msg_uuid = msgUuid;
        return box;
    }

    /** The conversation entry of a group message. */
    public static MailBox mailBoxFromMsg(QdGroupMsg msg, String groupName, String preview, String nickname,
                                         int stat) {
        // Group entries are keyed by the group id as text with mail_type 1, and carry the group
        // name and the sender's nickname.
        return createMailBox(String.valueOf(msg.gid), 1, groupName, msg._time, preview, msg.rowid, msg.msgtype,
                msg.jid, nickname, stat, msg.msg_uuid);
    }
}
