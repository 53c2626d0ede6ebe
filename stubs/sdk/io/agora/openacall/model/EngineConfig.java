// Stand-in for the Agora OpenACall sample's EngineConfig (io.agora.openacall.model): the current channel.
package io.agora.openacall.model;

public class EngineConfig {
    public String mChannel;
}
