/*
 * Lets a screen subscribe one Handler to three hub observers at once, and later unsubscribe it
 * from the same three.
 */
package com.lorvelix.engine;

import android.os.Handler;

import com.lorvelix.app.AppContainer;

/** The main screen's events of the AppContainer hub: badge (4194), new version (272), tab (4185). */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    /**
     * The same handler goes to all three observers, so it must tell the events apart by their
     * codes; removeHandler undoes exactly these three registrations.
     */
    public void addHandler(Handler handler) {
        AppContainer hub = AppContainer.getInstance();
        hub.badgeObserver.addHandler(handler);
        hub.versionObserver.addHandler(handler);
        hub.tabObserver.addHandler(handler);
    }

    public void removeHandler(Handler handler) {
        AppContainer hub = AppContainer.getInstance();
        hub.badgeObserver.removeHandler(handler);
        hub.versionObserver.removeHandler(handler);
        hub.tabObserver.removeHandler(handler);
    }
}
