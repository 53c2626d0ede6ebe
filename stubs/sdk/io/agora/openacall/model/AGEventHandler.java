// Stand-in for the Agora OpenACall sample's AGEventHandler (io.agora.openacall.model): engine events for a screen.
package io.agora.openacall.model;

public interface AGEventHandler {
}
