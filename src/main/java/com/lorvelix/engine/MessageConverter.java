package com.lorvelix.engine;

import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.entity.ChatShowMsg;

import java.util.ArrayList;

/**
 * Turns a page of messages, oldest first, into chat rows, with a time row before a message more
 * than 300 s after the one above it.
 */
public class MessageConverter {

    @SuppressWarnings("unchecked")
    public static <T extends QdBaseMsg> ArrayList<ChatShowMsg> convert(ArrayList<T> page) {
        ArrayList<ChatShowMsg> rows = new ArrayList<>();
        QdBaseMsg previous = null;
        for (T msg : page) {
            if (previous == null || msg._time - previous._time > 300L) {
                rows.add(new ChatShowMsg(msg._time));
            }
            rows.add(new ChatShowMsg(msg));
            previous = msg;
        }
        return rows;
    }
}
