/*
 * Subscribes one Handler to the hub's notice observer and its group observer together, and
 * unsubscribes it from both.
 */
package com.lorvelix.engine;

import android.os.Handler;

import com.lorvelix.app.AppContainer;

/** The notice events (801) of the AppContainer hub, and a group's room changes (4199). */
public class MessageCenter {
    private static final MessageCenter instance = new MessageCenter();

    public static MessageCenter getInstance() {
        return instance;
    }

    /**
     * Pair this with removeHandler, which drops the handler from the same two observers; a handler
     * never removed stays registered with both.
     */
    public void addHandler(Handler handler) {
        AppContainer.getInstance().notifyMsgObservable.addHandler(handler);
        AppContainer.getInstance().groupObservable.addHandler(handler);
    }

    public void removeHandler(Handler handler) {
        AppContainer.getInstance().notifyMsgObservable.removeHandler(handler);
        AppContainer.getInstance().groupObservable.removeHandler(handler);
    }
}
