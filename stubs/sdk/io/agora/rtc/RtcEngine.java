// Stand-in for the Agora RTC SDK's RtcEngine (io.agora.rtc): no audio, so leaving and stopping mixing just succeed.
package io.agora.rtc;

public class RtcEngine {

    public int leaveChannel() {
        return 0;
    }

    public int stopAudioMixing() {
        return 0;
    }
}
