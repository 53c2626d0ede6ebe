/*
 * Turns an incoming protocol message into a stored notice with the given subtype, then tells the
 * hub's notice observers.
 */
package com.lorvelix.engine;

import campus.protocol.messages.qd_message;

import com.lorvelix.app.AppContainer;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.protocol.util.ProtoUtils;

/** Stores a notice message (e.g. 100132015, a friend's new photo) and tells the screens (801). */
public class StampMsgHandler {
    private static final StampMsgHandler instance = new StampMsgHandler();
    /**
     * One DAO instance, shared by every call on the singleton.
     */
    private final NotifyMsgDAO dao = new NotifyMsgDAO();

    public static StampMsgHandler getInstance() {
        return instance;
    }

    public void handle(qd_message msg, int subtype) {
        BaseNotifyMsg notice = new BaseNotifyMsg();
        notice.msg_id = ProtoUtils.unwrap(msg.message_id);
        notice.msg_type = subtype;
        notice.msg_body = ProtoUtils.decode(msg.message_extra);
        notice._time = ProtoUtils.unwrap(msg.message_time);
        // Observers hear of the notice only when save returns true; if it returns false, no screen
        // is told.
        if (dao.save(notice)) {
            AppContainer.getInstance().notifyMsgObservable.notifyChange(notice);
        }
    }
}
