/*
 * Subscribes a conversation screen's Handler to five hub observers in one call and unsubscribes it
 * from the same five. register and unregister are other names for addHandler and removeHandler.
 */
package com.lorvelix.engine;

import android.os.Handler;

import com.lorvelix.app.AppContainer;

/**
 * The message events of the conversation screens, taken from the AppContainer hub: new one-to-one
 * message (260), new group message (262), conversation changed (264), notice (801), removed from a
 * group (4213).
 */
public class MessageEngine {
    private static final MessageEngine instance = new MessageEngine();

    public static MessageEngine getInstance() {
        return instance;
    }

    /**
     * One handler gets all five event kinds, so it must switch on the event code; removeHandler
     * must leave the same five observers to fully detach it.
     */
    public void addHandler(Handler handler) {
        AppContainer hub = AppContainer.getInstance();
        hub.newMsgObservable.addHandler(handler);
        hub.groupMsgListener.addHandler(handler);
        hub.mailBoxObservable.addHandler(handler);
        hub.notifyMsgObservable.addHandler(handler);
        hub.groupRemovedObservable.addHandler(handler);
    }

    public void removeHandler(Handler handler) {
        AppContainer hub = AppContainer.getInstance();
        hub.newMsgObservable.removeHandler(handler);
        hub.groupMsgListener.removeHandler(handler);
        hub.mailBoxObservable.removeHandler(handler);
        hub.notifyMsgObservable.removeHandler(handler);
        hub.groupRemovedObservable.removeHandler(handler);
    }

    /**
     * Does the same as addHandler; unregister likewise calls removeHandler.
     */
    public void register(Handler handler) {
        addHandler(handler);
    }

    public void unregister(Handler handler) {
        removeHandler(handler);
    }
}
