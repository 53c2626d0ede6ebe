/*
 * Drives one voice recording per press through the shared RecorderManager recorder, writing AMR
 * narrow-band audio to a per-user file. While recording, two java.util.Timer threads run: one
 * counts whole seconds into duration, the other samples amplitude every 50 ms and converts it to
 * decibels for SoundLevelListener. Results reach RecordCallback only through the main-looper
 * handler, so those callbacks run on the UI thread even when posted from the timers or the
 * recorder's info listener. maxDurationReported prevents the 60-second cutoff and the later
 * release from both reporting a finish.
 */
package com.lorvelix.funtrading.ui.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.ui.listener.TouchStateListener;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.RecorderManager;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Press-to-record voice button. Touch state 2 starts recording. States 4 and 5 stop it and report
 * a finish, 4 with the file path and 5 with a null path, unless the 60 s limit already reported it.
 */
public class RecordVoiceButton extends Button {

    private Context context;
    private RecordCallback callback;
    private SoundLevelListener amplitudeCallback;
    private String audioPath;
    /**
     * Counts seconds since recording started. It is incremented by DurationTask on its timer
     * thread and read on the UI thread when a finish is reported.
     */
    private int duration = 0;
    private DurationTask durationTask;
    private boolean recording = false;
    private Timer durationTimer = null;
    private Timer amplitudeTimer = null;
    private AmplitudeTask amplitudeTask;
    /**
     * Set by the max-duration listener and cleared at each start, so it affects only the current
     * recording.
     */
    private boolean maxDurationReported = false;

    // 8112: duration changed, 8113: record finished, 8114: record error
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Logger.info("RecordVoiceButton", "msg what >>> " + msg.what);
            switch (msg.what) {
                case 8112:
                    if (callback != null)
                        callback.onDurationChanged((int) msg.obj);
                    break;
                case 8113:
                    if (callback != null)
                        callback.onRecordFinished(msg.arg1, (String) msg.obj);
                    break;
                case 8114:
                    if (callback != null)
                        callback.onRecordError(msg.arg1);
                    break;
            }

        }
    };

    public RecordVoiceButton(Context context) {
        super(context);
        init(context);
    }

    public RecordVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordVoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOnTouchListener(new TouchStateListener() {
            @Override
            public void onTouchState(byte s) {
                switch (s) {
                    case 2:
                        // The label switches to the release prompt, and stopRecording restores the
                        // press prompt.
                        setText("松开 结束");
                        setSelected(true);
                        startRecording();
                        break;
                    case 4:
                        stopRecording();
                        if (maxDurationReported)
                            break;
                        Message m1 = Message.obtain();
                        m1.what = 8113;
                        m1.arg1 = duration;
                        m1.obj = audioPath;
                        handler.sendMessage(m1);
                        break;
                    case 5:
                        stopRecording();
                        if (maxDurationReported)
                            break;
                        Message m2 = Message.obtain();
                        m2.what = 8113;
                        m2.arg1 = duration;
                        // This is the same report as state 4, except that no path is passed.
                        m2.obj = null;
                        handler.sendMessage(m2);
                        break;
                }
            }
        });
    }

    /**
     * Does nothing when RecorderManager holds no recorder. Otherwise it cancels each task and
     * timer and nulls them so the next start creates fresh ones, then releases the recorder.
     */
    private void stopRecording() {
        MediaRecorder recorder = RecorderManager.getRecorder();
        if (recorder != null) {
            try {
                if (durationTask != null) {
                    durationTask.cancel();
                    durationTask = null;
                }
                if (durationTimer != null) {
                    durationTimer.cancel();
                    durationTimer = null;
                }
                if (amplitudeTask != null) {
                    amplitudeTask.cancel();
                    amplitudeTask = null;
                }
                if (amplitudeTimer != null) {
                    amplitudeTimer.cancel();
                    amplitudeTimer = null;
                }
                recording = false;
                RecorderManager.release();

                setText("按住 说话");
                setSelected(false);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("RecordVoiceButton", "stop() or release() failed");
            }
            recording = false;
        }
    }

    private void startRecording() {
        // prepare file
        audioPath = FileUtils.getAudioPath(SessionManager.getCurrentUser().jid);
        maxDurationReported = false;
        File audioFile = new File(audioPath);
        if (!audioFile.exists()) {
            try {
                audioFile.createNewFile();
            } catch (IOException e) {
                Logger.error("RecordVoiceButton", "create file failed");
            }
        }
        try {
            MediaRecorder recorder = RecorderManager.createRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 60000 ms caps a clip at 60 s, and reaching the cap triggers the info listener below.
            recorder.setMaxDuration(60000);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // At the cap, the timers stop and a finish carrying the path is posted. The
                    // recorder itself is released later, when the user lets go and stopRecording
                    // runs.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        if (amplitudeTimer != null) {
                            durationTimer.cancel();
                            amplitudeTimer.cancel();
                        }
                        maxDurationReported = true;
                        Message m1 = Message.obtain();
                        m1.what = 8113;
                        m1.arg1 = duration;
                        m1.obj = audioPath;
                        handler.sendMessage(m1);
                        recording = false;
                    }
                    Logger.error("RecordVoiceButton", "Info :" + what);

                }
            });
            // prepare must come before start, and the timers begin between the two, so counting
            // starts at about the moment recording does.
            recorder.prepare();
            duration = 0;
            durationTimer = new Timer();
            durationTask = new DurationTask();
            // With a delay of 0 the first tick runs at once, so the callback sees 1 straight away,
            // then 2, 3 and so on each second.
            durationTimer.schedule(durationTask, 0, 1000);

            amplitudeTimer = new Timer();
            amplitudeTask = new AmplitudeTask();
            // Sampling every 50 ms gives about 20 level updates per second.
            amplitudeTimer.schedule(amplitudeTask, 0, 50);

            recorder.start();
            recording = true;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("RecordVoiceButton", "prepare() or start() failed");
            Message m1 = Message.obtain();
            m1.what = 8114;
            m1.arg1 = duration;
            m1.obj = audioPath;
            handler.sendMessage(m1);
            recording = false;
        }
    }

    /**
     * getMaxAmplitude returns the peak since its previous call, so each 50 ms sample covers the
     * interval since the last one. It returns 0 whenever no recording is running.
     */
    private int getRecordingSoundValue() {
        int volumn = 0;
        MediaRecorder recorder = RecorderManager.getRecorder();
        if (recorder != null && recording) {
            volumn = recorder.getMaxAmplitude();
        } else {
            volumn = 0;
        }
        return volumn;
    }

    public void setCallBack(RecordCallback callback, SoundLevelListener amplitudeCallback) {
        this.callback = callback;
        this.amplitudeCallback = amplitudeCallback;

    }

    /**
     * Runs on the timer thread, so onSoundLevel is called off the UI thread and must not touch
     * views directly.
     */
    class AmplitudeTask extends TimerTask {
        @Override
        public void run() {
            if (amplitudeCallback != null) {
                int amplitude = getRecordingSoundValue();
                int db = 0;
                // Amplitudes of 0 or 1 report 0 dB. For example, 1000 gives 20·log10(1000) = 60,
                // and the 16-bit peak 32767 gives about 90.
                if(amplitude > 1){
                    db = (int) (20 * Math.log10((double)amplitude));
                }
                Logger.info("WLTest", "声音分贝：" + db);
                amplitudeCallback.onSoundLevel(db);
            }
        }
    }

    private class DurationTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread, and the handler moves the report to the main thread.
            duration++;
            Message m = Message.obtain();
            m.what = 8112;
            m.obj = duration;
            handler.sendMessage(m);
        }
    }

    public interface RecordCallback {
        void onDurationChanged(int duration);

        void onRecordError(int duration);

        void onRecordFinished(int duration, String audioPath);
    }

    public interface SoundLevelListener {
        void onSoundLevel(int level);
    }
}
