/*
 * Cocos2d-x base activity that links a voice engine wrapper to voice commands from the game and
 * plays sound effects from mp3 files under the app's base directory. joinVoiceRoom schedules a
 * permission check 500 ms later: RECORD_AUDIO first, then external storage. handleVoiceAction maps
 * command strings to joining or leaving the channel and to switching the mic and speaker, and
 * failed switches are reported to gameHandler. Effects of type 1 go through one reused
 * MediaPlayer, and all other types go through a one-stream SoundPool that is built on first use
 * and caches sample ids by file name. onDestroy leaves the channel when the subclass disallows
 * voice, releases the engine if it was joined, then frees both players.
 */
package com.lorvelix.funtrading.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lorvelix.game.data.GameHandler;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.Logger;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import io.voice.VoiceEngineController;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Cocos2d-x screen that joins voice chat through VoiceEngineController and plays game sound
 * effects. Subclasses decide in isVoiceAllowed whether onDestroy leaves the voice channel.
 */
public abstract class GameGCloudVoiceActivity extends Cocos2dxActivity implements
		VoiceEngineController.VoiceEventListener {
    private static final Logger log = new Logger();
    private VoiceEngineController voiceEngine = new VoiceEngineController(this);
	/**
	 * Set by joinVoiceRoom and cleared by quitVoiceRoom. It records that a permission check was
	 * scheduled, not that a channel join succeeded, and it stops both a second check and a release
	 * of an engine that was never set up.
	 */
	private boolean channelJoined;
    public GameHandler gameHandler;
    private MediaPlayer mediaPlayer;
    private SoundPool soundPool;
    private volatile boolean active = true;
    private boolean paused = false;
    /**
     * Maps a file name to the sample id returned by SoundPool.load. A name being present means its
     * load was requested, not that the load has finished.
     */
    private HashMap<String,Integer> soundIds = new HashMap<>(); //音效id
    /** Sample ids whose first play, once loaded, is muted. */
    private HashSet<Integer> mutedLoads = new HashSet<>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        voiceEngine.init(this);
    }

    public GCloudVoiceEngine getVoiceEngine() {
        return voiceEngine.getEngine();
    }

    /**
     * channelJoined is set right away, before the delayed permission check runs, so repeated calls
     * schedule only one check. quitVoiceRoom clears it again.
     */
    protected void joinVoiceRoom() {
        if (!channelJoined) {
            scheduleVoiceInit();
            channelJoined = true;
        }
    }

    protected void playEffect(String audioFileName, int effectType, int loopNum) {
        dispatchEffect(audioFileName,effectType,loopNum);
    }

    private void dispatchEffect(String fileName, int effectType, int loopNum) {
        Logger.debug("GameVoiceActivity","===playEffect:"+fileName+"effectType:"+effectType);
        // Type 1 is played through MediaPlayer. A file whose name contains "daybreak" also plays
        // pass_press at volume 0 through the SoundPool, but only if the pool already exists. Any
        // other type goes straight to the SoundPool.
        if (effectType == 1){
            if (fileName.contains("daybreak") && soundPool != null){
                playSoundPoolEffect("pass_press",true);
            }
            if (mediaPlayer != null){
                // reset returns the player to the idle state, which setDataSource in playMusicFile
                // requires. Calling setDataSource on a started or prepared player throws
                // IllegalStateException, and the IOException catch there does not handle it.
                mediaPlayer.reset();
            }
            playMusicFile(fileName);
        } else {
            playSoundPoolEffect(fileName,false);
        }
    }

    private void playMusicFile(String fileName){
        if (mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
        try {
            // For the name "daybreak_x", the path is the base dir followed by
            // sounds/daybreak_x.mp3. prepare() is synchronous and blocks the calling thread until
            // the file is ready. An IOException is only printed.
            mediaPlayer.setDataSource(FileUtils.getBaseDir()+"sounds/"+fileName+".mp3");
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void playSoundPoolEffect(final String fileName , final boolean mute){
        try {
            // The pool is created here with a single stream, so starting a new sample stops the
            // one that is playing.
            if (soundPool == null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SoundPool.Builder builder = new SoundPool.Builder();
                    builder.setMaxStreams(1);
                    AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                    attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                    builder.setAudioAttributes(attrBuilder.build());
                    soundPool =  builder.build();
                } else {
                    soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
                }
            }

            // A name's first request loads the file and plays it from the load-complete callback,
            // because load is asynchronous. Later requests play the cached id directly.
            if (!soundIds.containsKey(fileName)){
                int loadId = soundPool.load(FileUtils.getBaseDir()+"sounds/"+fileName+".mp3",1);
                soundIds.put(fileName,loadId);
                if (mute) {
                    // The mute choice is stored by sample id because the load callback receives
                    // only that id.
                    mutedLoads.add(loadId);
                }
                // This replaces the pool's single listener on every new load. Because the new
                // listener treats any sample id the same way, loads that are still pending still
                // play.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // remove returns true only for ids queued as muted, so those play at
                        // volume 0 and the entry is cleared at the same time. For example,
                        // pass_press loaded through a daybreak effect plays silently, while a
                        // later unmuted load plays at 1. The remaining play arguments are priority
                        // 0, no loop and normal rate.
                        int muteValue = mutedLoads.remove(sampleId) ? 0 : 1;
                        GameGCloudVoiceActivity.this.soundPool.play(sampleId,muteValue, muteValue,
                                0,0 , 1f);
                    }
                });
            } else {
                // Volume is 0 on both channels when muted and full otherwise.
                int muteValue = mute ? 0 : 1;
                soundPool.play(soundIds.get(fileName),muteValue,muteValue,0,0,1f);
            }
        } catch (Exception e){
            // Any exception is logged here rather than thrown, so a failed effect does not reach
            // dispatchEffect's caller.
            Logger.debug("playeffectWithSoundPool",e.toString());
        }
    }

    private void releaseMedia(){
        if (mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            // The fields are nulled so that playMusicFile and playSoundPoolEffect create new
            // instances if they are called again.
            mediaPlayer = null;
        }
        if (soundPool != null){
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * The command names come from the game side. join_channel needs non-empty content, which is
     * passed as the channel together with this activity as listener. Unknown commands are ignored.
     */
    protected void handleVoiceAction(String msg,String content){
        Logger.debug("GameVoiceActivity","handleVoicAction:"+msg);
        switch (msg){
            case "join_channel":
                if (!TextUtils.isEmpty(content)){
                    voiceEngine.joinChannel(content,this);
                }
                break;
            case "leave_channel":
                leaveChannel();
                break;
            case "open_mic":
                setMic(true);
                break;
            case "close_mic":
                setMic(false);
                break;
            case "enable_audio":
                setAudio(true);
                break;
            case "disable_audio":
                setAudio(false);
                break;
            default:
                break;
        }
    }

    private void scheduleVoiceInit() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. The check is skipped if the activity is finishing
        // by the time the 500 ms have passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!GameGCloudVoiceActivity.this.isFinishing()){
                    checkPermissions();
                }
            }
        },500);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    private boolean checkPermissions() {
        // The && short-circuits, so storage is requested (code 4) only when RECORD_AUDIO is
        // already granted. If RECORD_AUDIO is missing, only the request with code 2 is issued in
        // this pass.
        return requestPermission(Manifest.permission.RECORD_AUDIO, 2) && requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
    }

    protected abstract boolean isVoiceAllowed();
	
    @Override
	protected void onDestroy() {
        // The channel is left when isVoiceAllowed() is false; the engine (once joined) and the
        // players are released either way. Order: leave the channel, release the engine, then free
        // the media.
        if (isVoiceInactive()) {
            leaveChannel();
        }
        quitVoiceRoom();
        releaseMedia();
        super.onDestroy();
    }

    private boolean isVoiceInactive() {
        return !isVoiceAllowed();
    }
	
	protected void quitVoiceRoom() {
		// Releases only after joinVoiceRoom has run. Clearing the flag lets joinVoiceRoom schedule a new
		// init.
		if (channelJoined) {
            voiceEngine.release();
			channelJoined = false;
		}
	}

    /**
     * channelJoined is left set here, so joinVoiceRoom will not schedule another check after a
     * plain leave until quitVoiceRoom runs.
     */
    protected void leaveChannel() {
        log.debug("doLeaveChannel >>");
        voiceEngine.leaveChannel();
    }

    public void setMic(boolean open) {
        log.info("setMic >>> " + open);
        log.debug("setMic:" + open + ":result >> ");
        if (getVoiceEngine() != null) {
            // A non-zero return code is reported as status 3, with 1 for a failed open and 2 for a
            // failed close. A zero return reports nothing.
            int r = open ? getVoiceEngine().OpenMic() : getVoiceEngine().CloseMic();
            if (gameHandler != null){
                if (r != 0){
                    gameHandler.setVoiceStatus(3,open ? 1 : 2);
                }
            }
        }
    }

    public void setAudio(boolean open) {
        log.info("setAudio >>> " + open);
        if (getVoiceEngine() != null) {
            // Same scheme as setMic, but for the speaker: 3 marks a failed open and 4 a failed
            // close.
            int r = open ? getVoiceEngine().OpenSpeaker() : getVoiceEngine().CloseSpeaker();
            if (gameHandler != null){
                if (r != 0){
                    gameHandler.setVoiceStatus(3,open ? 3 : 4);
                }
            }
        }
    }

    /**
     * Returns true only if the permission is already held. Otherwise it asks the system and
     * returns false, and the user's answer arrives later through onRequestPermissionsResult.
     */
    public boolean requestPermission(String permission, int requestCode) {
        log.info("checkSelfPermission " + permission + " " + requestCode);
        boolean granted = false;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            if (Manifest.permission.RECORD_AUDIO.equals(permission)) {

            }
            granted = true;
        }

        return granted;

    }

    @Override
    public void onVoiceEvent(int code, String param1, int param2) {
        if (gameHandler != null){
            // Code 1 maps to status 0 and every other code to status 1. The second argument is
            // always 0, and param1 and param2 are ignored.
            gameHandler.setVoiceStatus(code == 1 ? 0 : 1,0);
        }
    }

}
