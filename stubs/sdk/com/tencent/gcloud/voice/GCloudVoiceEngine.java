// Stand-in for Tencent GCloud voice's GCloudVoiceEngine (com.tencent.gcloud.voice): no audio; keeps the room, mic
// and speaker state. 0 means success; mic and speaker need a joined room.
package com.tencent.gcloud.voice;

public class GCloudVoiceEngine {
    public static final int GCLOUD_VOICE_SUCC = 0;
    public static final int GCLOUD_VOICE_NEED_ROOM = 0x3002;

    private String room;
    private boolean micOpen;
    private boolean speakerOpen;

    /**
     * Joins at once and ignores msTimeout; GCloud voice's engine completes a join asynchronously
     * and reports it through its notify callback.
     */
    public int JoinTeamRoom(String roomName, int msTimeout) {
        room = roomName;
        return GCLOUD_VOICE_SUCC;
    }

    public int QuitRoom(String roomName, int msTimeout) {
        room = null;
        micOpen = false;
        speakerOpen = false;
        return GCLOUD_VOICE_SUCC;
    }

    public int OpenMic() {
        return setMic(true);
    }

    public int CloseMic() {
        return setMic(false);
    }

    public int OpenSpeaker() {
        return setSpeaker(true);
    }

    public int CloseSpeaker() {
        return setSpeaker(false);
    }

    private int setMic(boolean open) {
        if (room == null) {
            return GCLOUD_VOICE_NEED_ROOM;
        }
        micOpen = open;
        return GCLOUD_VOICE_SUCC;
    }

    private int setSpeaker(boolean open) {
        if (room == null) {
            return GCLOUD_VOICE_NEED_ROOM;
        }
        speakerOpen = open;
        return GCLOUD_VOICE_SUCC;
    }
}
