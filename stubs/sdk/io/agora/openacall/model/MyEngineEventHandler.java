// Stand-in for the Agora OpenACall sample's MyEngineEventHandler (io.agora.openacall.model): the screens that
// receive engine events.
package io.agora.openacall.model;

import java.util.concurrent.CopyOnWriteArraySet;

public class MyEngineEventHandler {
    private final CopyOnWriteArraySet<AGEventHandler> handlers = new CopyOnWriteArraySet<>();

    public void removeEventHandler(AGEventHandler handler) {
        handlers.remove(handler);
    }
}
