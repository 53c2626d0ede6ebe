// Stand-in for the Agora OpenACall sample's WorkerThread (io.agora.openacall.model): the thread that owns the
// (stand-in) RtcEngine, its config and event handler.
package io.agora.openacall.model;

import android.content.Context;

import io.agora.rtc.RtcEngine;

public class WorkerThread extends Thread {
    private final EngineConfig engineConfig = new EngineConfig();
    private final MyEngineEventHandler eventHandler = new MyEngineEventHandler();
    private RtcEngine rtcEngine;
    private boolean ready;

    public WorkerThread(Context context) {
        super("WorkerThread");
    }

    @Override
    public void run() {
        synchronized (this) {
            rtcEngine = new RtcEngine();
            ready = true;
            notifyAll();
        }
    }

    /** Releases the engine; the thread itself ends once it has made it. */
    public synchronized void exit() {
        rtcEngine = null;
        ready = false;
    }

    public synchronized void waitForReady() {
        while (!ready) {
            try {
                wait(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public EngineConfig getEngineConfig() {
        return engineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return eventHandler;
    }

    public synchronized RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public void leaveChannel(String channel) {
        if (getRtcEngine() != null) {
            getRtcEngine().leaveChannel();
        }
        engineConfig.mChannel = null;
    }
}
