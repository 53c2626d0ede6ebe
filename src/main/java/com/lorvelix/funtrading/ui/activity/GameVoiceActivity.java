/*
 * Cocos2d-x base activity for Agora voice. The RtcEngine, its configuration and its event handler
 * all come from one WorkerThread, which is created, started and awaited on first use. Permission
 * answers drive setup: granting RECORD_AUDIO (code 2) requests storage (code 4) and starts the
 * worker, and denying either permission finishes the activity. onDestroy holds the activity's lock
 * while it optionally leaves the channel and detaches the handler, then stops the worker and waits
 * for it to end.
 */
package com.lorvelix.funtrading.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.util.Logger;

import io.agora.openacall.model.AGEventHandler;
import io.agora.openacall.model.EngineConfig;
import io.agora.openacall.model.MyEngineEventHandler;
import io.agora.openacall.model.WorkerThread;
import io.agora.rtc.RtcEngine;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class GameVoiceActivity extends Cocos2dxActivity implements
		AGEventHandler {
    private static final Logger log = new Logger();
	
	private WorkerThread workerThread;
	private volatile boolean active = true;
	/**
	 * removeEventHandler detaches this listener only while the flag is true, then clears it, so
	 * repeated calls detach at most once.
	 */
	private boolean joined;
	
	/**
	 * Reset to 0 by leaveVoiceChannel.
	 */
	public int joinStatus = 0;
	private int channelProfile;
	
	protected final WorkerThread getWorker() {
		return getWorkerThread();
	}
	
	protected final EngineConfig getEngineConfig() {
		return getWorkerThread().getEngineConfig();
	}
	
	public synchronized WorkerThread getWorkerThread() {
		ensureWorkerThread();
		return workerThread;
	}
	
	/**
	 * Synchronized on the activity together with getWorkerThread and onDestroy's block, so
	 * concurrent callers create at most one worker. waitForReady is called before returning, so
	 * callers receive the worker only after that call completes.
	 */
	public synchronized void ensureWorkerThread() {
		if (workerThread == null) {
			workerThread = new WorkerThread(getApplicationContext());
			workerThread.start();
			workerThread.waitForReady();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from prefs under "music_game", with 50 when the key is unset.
		channelProfile = HyConfigPrefs.getInstance().getInt("music_game", 50);
	}
	
	protected final MyEngineEventHandler getEventHandler() {
		return getWorkerThread().eventHandler();
	}
	
	protected RtcEngine getRtcEngine() {
		return getWorkerThread().getRtcEngine();
	}

	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	protected abstract boolean isVoiceAllowed();
	
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        log.info("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));

        // An empty result array, which happens when the request is cancelled, counts as a denial
        // and finishes the activity. Other request codes are ignored.
        switch (requestCode) {
            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                	// Storage is requested only after audio is granted, and the worker starts
                	// whether or not storage is granted later.
                	requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                    ensureWorkerThread();
                } else {
                    finish();
                }
                break;
            }
            case 4: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                } else {
                    finish();
                }
                break;
            }
        }
    }
	
	@Override
	protected void onDestroy() {
        // Voice teardown runs only when isVoiceAllowed() is false and a worker already exists.
        synchronized (this) {
            if (isVoiceInactive() && workerThread != null) {
                leaveVoiceChannel();
                removeEventHandler();
            }
            if (workerThread != null) {
                // exit followed by join waits for the worker thread to end. An interrupt during
                // that wait is re-flagged on the current thread so it is not lost, and the worker
                // is still nulled.
                workerThread.exit();
                try {
                    workerThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                workerThread = null;
            }
        }
		super.onDestroy();
	}

    private boolean isVoiceInactive() {
        return !isVoiceAllowed();
    }
	
	protected void removeEventHandler() {
		if (joined) {
			getEventHandler().removeEventHandler(this);
			joined = false;
		}
	}



    /**
     * getWorker and getEngineConfig create a worker if none exists, which is why onDestroy calls
     * this only after checking workerThread for null.
     */
    protected void leaveVoiceChannel() {
        log.debug("doLeaveChannel >>" + getEngineConfig().mChannel);
        getWorker().leaveChannel(getEngineConfig().mChannel);
        joinStatus = 0;
        getRtcEngine().stopAudioMixing();
    }

	
	/**
	 * Unlike the check in GameGCloudVoiceActivity, an already-held RECORD_AUDIO here starts the
	 * worker immediately.
	 */
	public boolean requestPermission(String permission, int requestCode) {
        log.info("checkSelfPermission " + permission + " " + requestCode);
        boolean granted = false;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            	ensureWorkerThread();
            }

            granted = true;
        }

        return granted;

    }
	
}
