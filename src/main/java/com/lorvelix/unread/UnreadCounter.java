package com.lorvelix.unread;

import com.lorvelix.db.dao.MailBoxDAO;

/**
 * The app-wide count of unread chat messages, read from the conversation list once and then kept
 * in step: a positive delta for messages that arrive, a negative one for messages read.
 */
public class UnreadCounter {
    private static final UnreadCounter instance = new UnreadCounter();
    private int unread = -1;

    public static UnreadCounter getInstance() {
        return instance;
    }

    public synchronized void increaseUnread(int delta) {
        if (unread < 0) {
            unread = MailBoxDAO.getUnreadCount();
        }
        unread = Math.max(0, unread + delta);
    }
}
