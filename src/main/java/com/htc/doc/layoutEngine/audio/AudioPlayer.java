/*
 * Plays one audio clip at a time for elements of a document, driven by events the document sends
 * for audioBlockElement. The constructor registers five handlers on the EventBridge; each handler
 * holds this player and changes its MediaPlayer, sourceId, state and SRS effect directly, and
 * release() removes them and frees the MediaPlayer. sourceId names the element whose clip is
 * loaded, and state records Playing, Pause or Stop, which pause() and stop() check before acting.
 * Audio focus changes and playback completion arrive through the two listener callbacks. Each
 * change is reported to the optional PlaybackListener, and pause, stop and completion are also
 * sent back to the document as update events.
 */
package com.htc.doc.layoutEngine.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;

import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.api.EventBridge;
import com.htc.doc.layoutEngine.paging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayer implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener {
    
    /**
     * The document cast to EventBridge, used both to register the handlers and to send update
     * events back to elements.
     */
    private final EventBridge eventTarget;
    final AudioManager audioManager;
    private BassBoost bassBoost;
    /**
     * Starts at Stop and is set by pause, stop, completion and the play, pause and stop handlers.
     */
    PlayState state = PlayState.Stop;
    /**
     * Created with the instance and nulled only by release(); code that uses it checks for null
     * first.
     */
    MediaPlayer player = new MediaPlayer();
    /**
     * Element id of the loaded clip, or null when nothing is loaded; stop() and the stop handler
     * clear it after resetting the player.
     */
    String sourceId;
    PlaybackListener playbackListener;
    /**
     * Optional; when set, PlayHandler ignores play requests whose source it rejects.
     */
    SourceFilter sourceFilter;
    
    private Boolean srsSupported = false;
    private Boolean srsEnabled = false;
    
    public AudioPlayer(Context context, Document2 document) {
        assert(document != null);
        // The document must also implement EventBridge, or this cast throws ClassCastException.
        eventTarget = (EventBridge) document;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);        
        // Completion comes back to onCompletion, which reports updateCompletion to the loaded
        // element.
        player.setOnCompletionListener(this);
        
        com.htc.customization.config.CustomizationManager factory = new com.htc.customization.config.CustomizationManager();
        com.htc.customization.config.CustomizationReader settingCfgLib = factory.a("Settings", 1, true);
        com.htc.customization.config.CustomizationReader cfgMultimediaLib = factory.a("Android_Multimedia", 1, true);
        
        // SRS is only used when no other sound effect engine is present
        if(settingCfgLib != null && cfgMultimediaLib != null) {
            Boolean support_boomsound = settingCfgLib.a("support_boomsound_effect", true);
            Boolean support_harman = cfgMultimediaLib.a("support_harman", true);
            int effect_manager_id = cfgMultimediaLib.a("effect_manager_id", 3);
            // srsEnabled becomes true only when effect_manager_id is not 3 and both support flags
            // are false; if either reader is null it stays false, and then enableSrs and
            // disableSrs do nothing.
            if((effect_manager_id != 3) && !support_boomsound && !support_harman) {
                srsEnabled = true;
            }
        }
        bindEvents();
    }

    public void setSourceFilter(SourceFilter filter) {
        sourceFilter = filter;
    }
    
    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    private void bindEvents() {
        eventTarget.setOnEventListener("audioBlockElement", "requestPlay", new PlayHandler(this));
        eventTarget.setOnEventListener("audioBlockElement", "requestPause", new PauseHandler(this));
        eventTarget.setOnEventListener("audioBlockElement", "requestStop", new StopHandler(this));
        eventTarget.setOnEventListener("audioBlockElement", "requestSeek", new SeekHandler(this));
        eventTarget.setOnEventListener("audioBlockElement", "getCurrentTime", new PositionHandler(this));
    }
    
    public void release() {
        // Passing null unregisters each of the five handlers bound in bindEvents.
        eventTarget.setOnEventListener("audioBlockElement", "requestPlay", null);
        eventTarget.setOnEventListener("audioBlockElement", "requestPause", null);
        eventTarget.setOnEventListener("audioBlockElement", "requestStop", null);
        eventTarget.setOnEventListener("audioBlockElement", "requestSeek", null);
        eventTarget.setOnEventListener("audioBlockElement", "getCurrentTime", null);
        if (player != null) {
            // stop() must run while player is still set, because it checks player and resets it;
            // SRS and playing mode are switched off again here even if stop() skipped its teardown
            // because the state was already Stop.
            stop();
            disableSrs();
            setPlayingMode(false);
            player.release();
            // With player null, every handler and any later pause() or stop() call does nothing.
            player = null;
        }
    }
    
    public void pause() {
        // Acts only while Playing, so a second pause or a pause after stop does nothing.
        if (state == PlayState.Playing && player != null) {
            disableSrs();
            setPlayingMode(false);
            player.pause();
            
            if (audioManager != null) {
                // Abandoning focus stops focus callbacks from reaching this player until the next
                // play request asks for focus again.
                audioManager.abandonAudioFocus(this);
            }
            state = PlayState.Pause;
            if (playbackListener != null) {
                playbackListener.onPause();
            }
            
            try {
                // Notifies the element named by sourceId; a failure to send is only printed.
                eventTarget.sendEvent(sourceId, "audioBlockElement", "updatePause", successResult);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void stop() {
        if (player != null) {
            // Teardown and the updateStop event happen only when playing or paused; the reset
            // below runs in every case, so a loaded but never started clip is dropped too.
            if (state != PlayState.Stop) {
                disableSrs();
                setPlayingMode(false);
                player.stop();
                
                if (audioManager != null) {
                    audioManager.abandonAudioFocus(this);
                }
                state = PlayState.Stop;
                if (playbackListener != null) {
                    playbackListener.onStop();
                }
                
                try {
                    // Sent before sourceId is cleared, so the event still reaches the element that
                    // was playing.
                    eventTarget.sendEvent(sourceId, "audioBlockElement", "updateStop", successResult);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // reset returns the MediaPlayer to idle; the next play request finds sourceId null and
            // sets the data source and prepares again.
            player.reset();
            sourceId = null;
        }
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        // sourceId is kept here, so a later play request for the same element skips loading and
        // calls start on the completed player, which plays from the beginning.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        
        state = PlayState.Stop;
        if (playbackListener != null) {
            playbackListener.onStop();
        }
        
        disableSrs();
        setPlayingMode(false);
        
        try {
            eventTarget.sendEvent(sourceId, "audioBlockElement", "updateCompletion", successResult);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Ducking drops both channels to a tenth of full volume, and a later gain restores full
        // volume if still playing; permanent loss stops and unloads the clip, while transient loss
        // only pauses it.
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            if (state == PlayState.Playing && player != null) {
                player.setVolume(1.0f, 1.0f);
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            stop();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            pause();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            if (state == PlayState.Playing && player != null) {
                player.setVolume(0.1f, 0.1f);
            }
        break;
        }
    }
    
    public void enableSrs() {
        // Called by PlayHandler after focus is granted and before start; the BassBoost is bound to
        // this player's audio session and built at most once per enable and disable cycle.
        if(srsEnabled && player != null) {
            int nativeId = player.getAudioSessionId();
            if (null != audioManager) {
                audioManager.setParameters("srsfx_sidechain=" + nativeId + ",trumedia,/system/etc/soundimage/srsfx_trumedia_voice.cfg");
                
                if (null == bassBoost) {
                    bassBoost = new BassBoost(0,  nativeId);
                }
                audioManager.setParameters("srsfx_sidechain=" + nativeId); 
                bassBoost.setEnabled(true);
                Logger2.info("layoutEngine", "[enableSRS], SRS set enabled");
            }
        }
    }

    public void disableSrs() {
        // Releases and nulls the BassBoost so the next enableSrs builds a new one on the current
        // session; a second call with bassBoost already null does nothing.
        if(srsEnabled) {
            if (null != bassBoost) {
                bassBoost.setEnabled(false);
                Logger2.info("layoutEngine", "[disableSRS], SRS set disabled");
                bassBoost.release();
                bassBoost = null;
            }
        }
    }
    
    /**
     * Sends a fixed ON or OFF parameter string to the audio system; pause, stop, completion,
     * release and the pause and stop handlers send OFF, and only PlayHandler sends ON.
     */
    public void setPlayingMode(boolean isPlaying) {   
        if (audioManager != null) {  
            if (isPlaying) {  
                Logger2.info("layoutEngine", "[setAudioPlayingMode] NOTES_PLAYING_MODE=ON");
                audioManager.setParameters("NOTES_PLAYING_MODE=ON");
            }
            else {  
                Logger2.info("layoutEngine", "[setAudioPlayingMode:] NOTES_PLAYING_MODE=OFF");
                audioManager.setParameters("NOTES_PLAYING_MODE=OFF");  
            }
        }  
    }  
    
    /**
     * Shared reply holding result true, used for update events and handler responses; the same
     * instance is passed every time, so it must not be modified. The org.json parser accepts the
     * single quotes.
     */
    static JSONObject successResult;
    static {
        try {
            successResult = new JSONObject("{'result':true}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
