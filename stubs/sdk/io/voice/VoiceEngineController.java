// Stand-in for the voice glue io.voice.VoiceEngineController over GCloud voice: joins and leaves one team room on the
// (stand-in) engine and reports the join to the listener (event 1 = joined).
package io.voice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.gcloud.voice.GCloudVoiceEngine;

public class VoiceEngineController {
    public static final int EVENT_JOIN_SUCC = 1;
    public static final int EVENT_JOIN_FAILED = 2;

    private GCloudVoiceEngine engine;
    private String channel;

    public VoiceEngineController(Activity activity) {
    }

    public void init(Activity activity) {
        engine = new GCloudVoiceEngine();
    }

    public GCloudVoiceEngine getEngine() {
        return engine;
    }

    public void joinChannel(final String channelName, final VoiceEventListener listener) {
        leaveChannel();
        final int result = engine == null ? -1 : engine.JoinTeamRoom(channelName, 5000);
        if (result == GCloudVoiceEngine.GCLOUD_VOICE_SUCC) {
            channel = channelName;
        }
        Log.d("VoiceEngineController", "join " + channelName + " -> " + result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVoiceEvent(result == GCloudVoiceEngine.GCLOUD_VOICE_SUCC ? EVENT_JOIN_SUCC : EVENT_JOIN_FAILED,
                        channelName, result);
            }
        });
    }

    public void leaveChannel() {
        if (engine != null && channel != null) {
            engine.QuitRoom(channel, 5000);
        }
        channel = null;
    }

    public void release() {
        leaveChannel();
    }

    public interface VoiceEventListener {
        void onVoiceEvent(int code, String param1, int param2);
    }
}
