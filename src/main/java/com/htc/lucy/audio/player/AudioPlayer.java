/*
 * Extends MediaPlayer with audio focus handling, an SRS sound effect toggle backed by a BassBoost,
 * and a playing-mode switch sent to the AudioManager as a parameter string. The constructor
 * decides once whether SRS is supported, and enableSrs and disableSrs act only when that flag is
 * set. requestFocus keeps a single current focus listener, which abandonFocus gives up and clears.
 * setDataSource records the path so hasSourceFile can later check that the file still exists.
 * stopPlayback disables SRS, turns playing mode off and then pauses, in that order.
 */
package com.htc.lucy.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.text.TextUtils;

import com.htc.customization.config.CustomizationManager;
import com.htc.customization.config.CustomizationReader;
import com.htc.lucy.util.Logger2;

import java.io.File;
import java.io.IOException;

/**
 * Audio Player provide the capability of Audio playback.
 * @see android.media.MediaPlayer
 */
public class AudioPlayer extends MediaPlayer {

    private static final String TAG = "LucyAudioService";

    private Context context;

    private AudioManager audioManager;

    /**
     * Current audio focus change listener.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * SRS sound effect.
     */
    private BassBoost bassBoost;

    /**
     * Enabled flag.
     */
    private boolean enabled = false;

    /**
     * Audio Stream type.
     */
    private int streamType = 0;

    /**
     * The system path of audio file.
     */
    private String dataSource = null;

    /**
     * The audio source file.
     */
    private File sourceFile = null;


    /**
     * SRS sound effect supported or not.
     */
    private Boolean srsSupported = false;

    /**
     * Creates the player and checks whether SRS sound effects are supported.
     * @param context
     */
    public AudioPlayer(Context context){
        super();
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        // check SRS setting
        CustomizationManager config = new CustomizationManager();
        CustomizationReader settings = config.getCustomizationReader("Settings", 1, true);
        CustomizationReader multimedia = config.getCustomizationReader("Android_Multimedia", 1, true);
        // If either reader is null, srsSupported keeps its false default.
        if(settings != null && multimedia != null){
            Boolean boomsound = settings.readBoolean("support_boomsound_effect", true);
            Boolean harman = multimedia.readBoolean("support_harman", true);
            int effect = multimedia.readInteger("effect_manager_id", 3);
            // srsSupported becomes true only when the effect id read is anything but 3 and both
            // booleans read false; any other combination leaves it false.
            if (effect != 3 && !boomsound && !harman){
                this.srsSupported = true;
            }
        }
    }

    @Override
    protected void finalize() {
        this.context = null;
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void requestFocus(AudioManager.OnAudioFocusChangeListener listener){
        if (audioManager != null) {
            // The previous listener is abandoned only when it differs from the new one, so calling
            // again with the same listener requests focus again without abandoning it first.
            if(this.focusListener != null && this.focusListener != listener){
                audioManager.abandonAudioFocus(this.focusListener);
            }

            audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            // The listener is stored whether or not the request was granted, so abandonFocus will
            // later abandon it.
            this.focusListener = listener;
        }
    }

    public void abandonFocus(){
        // With no stored listener this does nothing, so calling it twice is harmless.
        if(audioManager != null && focusListener != null){
            audioManager.abandonAudioFocus(focusListener);
            focusListener = null;
        }
    }

    public void enableSrs(){
        if(srsSupported){
            int id = getAudioSessionId();
            if (audioManager != null) {
                audioManager.setParameters("srsfx_sidechain=" + id
                        + ",trumedia,/system/etc/soundimage/srsfx_trumedia_voice.cfg");
                // The BassBoost is created with priority 0 on this player's session id and reused
                // by later enable calls until disableSrs releases it.
                if (bassBoost == null) {
                    bassBoost = new BassBoost(0, id);
                }
                audioManager.setParameters("srsfx_sidechain=" + id);
                bassBoost.setEnabled(true);
                Logger2.logDebug(TAG, "[enableSRS], SRS set enabled");
            }
        }
    }

    public void disableSrs(){
        // Does nothing until enableSrs has created the effect, because bassBoost stays null before
        // then.
        if(srsSupported && bassBoost != null){
            bassBoost.setEnabled(false);
            Logger2.logDebug(TAG, "[disableSRS], SRS set disabled");
            bassBoost.release();
            // Nulling the released effect makes the next enableSrs build a fresh one instead of
            // using the released instance.
            bassBoost = null;
        }
    }

    /**
     * Set if current audio context is in audio playing mode.
     * @param enabled
     */
    public void setPlayingMode(boolean enabled){
        if(audioManager != null){
            if(enabled){
                Logger2.logDebug(TAG, "[setAudioPlayingMode] NOTES_PLAYING_MODE=ON");
                audioManager.setParameters("NOTES_PLAYING_MODE=ON");
            } else {
                Logger2.logDebug(TAG, "[setAudioPlayingMode:] NOTES_PLAYING_MODE=OFF");
                audioManager.setParameters("NOTES_PLAYING_MODE=OFF");
            }
        }
    }

    @Override
    public void setDataSource(String source) throws IOException {
        super.setDataSource(source);
        // The path is recorded only after super.setDataSource returns; if that throws IOException,
        // the earlier path and file stay in place.
        setSourcePath(source);
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    /**
     * Update audio file source.
     * @param path
     */
    private void setSourcePath(String path){
        dataSource = path;
        // A null or empty path still overwrites dataSource but leaves sourceFile pointing at the
        // earlier file.
        if(!TextUtils.isEmpty(dataSource)){
            sourceFile = new File(dataSource);
        }
    }

    /**
     * Stop audio, including: disabled SRS, stop playing mode.
     */
    public void stopPlayback(){
        disableSrs();
        setPlayingMode(false);
        pause();
    }

    public boolean hasSourceFile(){
        // Existence is checked at call time, so a file deleted after setDataSource makes this
        // return false.
        return sourceFile != null && sourceFile.exists();
    }

    public void setStreamType(int stream){
        this.streamType = stream;
    }
}
