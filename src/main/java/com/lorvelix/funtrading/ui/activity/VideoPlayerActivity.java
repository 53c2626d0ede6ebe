/*
 * Plays one video full screen in a GLVideoView, taken from the "url" extra. When playback ends or
 * fails, a dialog appears that back and outside touches cannot close, and the user either closes
 * the screen or replays from it. Each onResume takes a screen-bright wake lock and, unless that
 * dialog is up, rebuilds the player through startPlayback. onPause releases the lock and onStop
 * resets the view. With the "skip" extra, a skip button posts once to the shared game API and sets
 * finishRequested, so the activity finishes on its next pause.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.app.AppContainer;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.video.GLVideoView;

public class VideoPlayerActivity extends QDActivity {

    private GLVideoView videoView;
    private Uri videoUri;
    private PlayFinishDialog finishDialog;
    /**
     * Set once by the skip button; it stops a second post and tells onPause to finish the
     * activity.
     */
    private boolean finishRequested;
    private PowerManager.WakeLock wakeLock;
    private View skipButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        videoView = (GLVideoView) findViewById(R.id.video_view);
        videoView.setZOrderOnTop(false);
        // Uri.parse throws on a null string, so the launching intent must carry "url"; both static
        // starters put it.
        videoUri = Uri.parse(getIntent().getStringExtra("url"));
        finishDialog = new PlayFinishDialog(this);
        // Back presses and outside touches leave the dialog up, so the user leaves it through its
        // two buttons.
        finishDialog.setCancelable(false);
        finishDialog.setCanceledOnTouchOutside(false);

        // The skip button is made visible only when the intent carries skip=true, as startWithSkip
        // sets it.
        if (getIntent().getBooleanExtra("skip", false)) {
            skipButton = findViewById(R.id.btn_skip);
            skipButton.setVisibility(View.VISIBLE);
            // Raises the button within its parent's child order so the video view does not cover
            // it.
            skipButton.bringToFront();
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!finishRequested) {
                        finishRequested = true;
                        AppContainer.getInstance().gameApi.post("1");
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //关闭屏幕休眠
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock is created on every resume and released in onPause, so each acquire is paired
        // with one release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        wakeLock.acquire();

        // After playback ended or failed the dialog stays up across a pause, and resuming must not
        // restart the video behind it.
        if (!finishDialog.isShowing()) {
            startPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }

        // A skip tapped earlier takes effect here: the activity closes once it leaves the
        // foreground.
        if (finishRequested) {
            finish();
        }
    }

    private void startPlayback() {
        videoView.setFitView(true);
        // Releasing the previous player before setting the uri lets a replay from the dialog start
        // on a fresh player.
        videoView.releasePlayer();
        videoView.setUri(videoUri);
        videoView.setPreparedListener(new GLVideoView.PreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });
        videoView.setErrorListener(new GLVideoView.ErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                // runOnUiThread makes the dialog and the failure toast run on the UI thread,
                // whichever thread reports the error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishDialog.show();
                        ToastUtils.show(VideoPlayerActivity.this, "播放失败，请重试", Toast.LENGTH_SHORT);
                    }
                });
                return true;
            }
        });

        videoView.setCompletionListener(new GLVideoView.CompletionListener() {
            @Override
            public void onCompletion() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishDialog.show();
                    }
                });
            }
        });

        videoView.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            // The reset player is rebuilt on the next onResume, which calls startPlayback and sets
            // the uri again.
            videoView.reset();
        }
    }

    private class PlayFinishDialog extends Dialog {

        public PlayFinishDialog(Context context) {
            super(context, R.style.FullScreenDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setContentView(R.layout.layout_play_finish);
            findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finish closes the screen; the play button below dismisses the dialog and
                    // rebuilds the player through startPlayback.
                    finishDialog.dismiss();
                    VideoPlayerActivity.this.finish();
                }
            });
            findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishDialog.dismiss();
                    startPlayback();
                }
            });
        }
    }

    /**
     * Launches without the skip extra, so the skip button stays hidden.
     */
    public static void start(Context context, String url){
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Same launch as start, plus the flag that shows the skip button.
     */
    public static void startWithSkip(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("skip", true);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
