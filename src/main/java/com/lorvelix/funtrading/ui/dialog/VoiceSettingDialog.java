/*
 * Lets the user set the music stream volume with a seek bar and an on/off switch, and offers an
 * exit button. The host hears about changes through VoiceSettingListener. Everything is set up in
 * onCreate: the bar's range comes from the stream maximum, and the switch shows whether the volume
 * is above zero. Both handlers keep the bar, the switch and currentVolume in step.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.lorvelix.funtrading.R;
import com.lorvelix.ui.view.SwitchButton;

public class VoiceSettingDialog extends Dialog {
    private SwitchButton musicSwitch;
    private Button exitButton;
    private AppCompatSeekBar volumeBar;
    private AudioManager audioManager;
    private int currentVolume;
    private int maxVolume;

    private VoiceSettingListener listener;

    public VoiceSettingDialog(Context context, VoiceSettingListener listener) {
        super(context, R.style.PopDialog);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_voice_setting);

        // A tap anywhere on the window's decor view closes the dialog.
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        volumeBar = (AppCompatSeekBar) findViewById(R.id.seek_bar_voice);
        musicSwitch = (SwitchButton) findViewById(R.id.switch_music);
        exitButton = (Button) findViewById(R.id.btn_exit);

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The volume is applied only when the finger lifts, and only if a listener was given.
            // Dragging to 0, for example, also turns the switch off.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    currentVolume = seekBar.getProgress();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    listener.onVolumeChanged();
                    musicSwitch.setChecked(currentVolume > 0);
                }
            }
        });


        // onStopTrackingTouch reads audioManager only after a touch, by which time this line has
        // run.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(currentVolume);
        musicSwitch.setChecked(currentVolume > 0);

        // Registered after the initial setChecked, so that first sync does not call this handler
        // or change the volume.
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    if (listener != null) listener.onVolumeChanged();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volumeBar.setProgress(0);
                    currentVolume = 0;
                } else if (currentVolume == 0) {
                    if (listener != null) listener.onVolumeChanged();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
                    volumeBar.setProgress(maxVolume / 2);
                    currentVolume = maxVolume/2;
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExitClicked();
                }
            }
        });
    }

    public interface VoiceSettingListener {
        void onVolumeChanged();

        void onExitClicked();
    }
}
