/*
 * Gives screens one entry point for the hub's notice events (801): addHandler and removeHandler
 * pass the handler straight to AppContainer's notifyMsgObservable, so the calls should come in
 * pairs.
 */
package com.lorvelix.engine;

import android.os.Handler;

import com.lorvelix.app.AppContainer;

/** The notice events (801) of the AppContainer hub. */
public class EngineDispatcher {
    private static final EngineDispatcher instance = new EngineDispatcher();

    public static EngineDispatcher getInstance() {
        return instance;
    }

    public void addHandler(Handler handler) {
        AppContainer.getInstance().notifyMsgObservable.addHandler(handler);
    }

    public void removeHandler(Handler handler) {
        AppContainer.getInstance().notifyMsgObservable.removeHandler(handler);
    }
}
