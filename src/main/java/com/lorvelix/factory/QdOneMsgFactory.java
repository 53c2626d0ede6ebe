package com.lorvelix.factory;

import com.lorvelix.db.bean.QdOneMsg;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the read receipt (type 100122003) of a received message. */
public class QdOneMsgFactory {

    /**
     * @param uuid the uuid of the message read
     * @param peerJid its sender, who gets the receipt
     * @param gid the group of the message, null for one-to-one
     * @param type 2 when the receipt carries the read time, else 0
     * @param readTime the read time in seconds (0: the server's time of the receipt)
     */
    public static QdOneMsg create(String uuid, String peerJid, String gid, int type, int readTime) {
        JSONObject body = new JSONObject();
        JSONObject reserve = new JSONObject();
        try {
            body.put("uuid", uuid);
            body.put("type", type);
            body.putOpt("gid", gid);
            if (readTime > 0) {
                body.put("time", readTime);
            }
            reserve.put("messagesubtype", "2003");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QdOneMsg msg = new QdOneMsg();
        msg.msgtype = 100122003;
        msg.content = body.toString();
        msg.reserve = reserve.toString();
        msg.jid = peerJid;
        msg.msg_uuid = uuid;
        msg._time = System.currentTimeMillis() / 1000L;
        return msg;
    }
}
