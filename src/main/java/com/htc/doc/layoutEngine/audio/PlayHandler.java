/*
 * Handles requestPlay by loading the requested element's clip when needed, taking audio focus and
 * starting playback on the shared AudioPlayer. A request for a different element first stops the
 * current clip, while a request for the loaded element reuses the prepared player. The responder
 * is answered only when focus is granted and start runs; any exception is printed and the request
 * gets no answer.
 */
package com.htc.doc.layoutEngine.audio;

import android.media.AudioManager;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.doc.layoutEngine.paging.Logger2;

import org.json.JSONObject;

class PlayHandler implements EventListener {
    
    final AudioPlayer player;

    PlayHandler(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(JSONObject data, AsyncResponder responder) {
        try {
            String root = data.getString("source");
            // Requests are ignored once the player has been released, or when a SourceFilter is
            // set and rejects the source.
            if (player.player != null && (player.sourceFilter == null || player.sourceFilter.accepts(root))) {
                
                if (player.sourceId != null && !player.sourceId.equals(root)) {
                    Logger2.debug("layoutEngine", "[AudioMediaPlayer.event] change audio source");
                    // stop() resets the player and clears sourceId, so the loading step below runs
                    // for the new source.
                    player.stop();
                }
                
                if (player.sourceId == null) {
                    String audioPath = data.getString("audioSrc").replace("file://", "");
                    try {
                        player.player.setDataSource(audioPath);
                        // prepare is synchronous, so the clip is fully loaded before focus is
                        // requested.
                        player.player.prepare();
                    } catch (Exception e) {
                        // On failure the player goes back to idle and sourceId stays null, so the
                        // next request tries to load again.
                        player.player.reset();
                        throw e;
                    }
                    player.sourceId = root;
                    
                    // A freshly loaded clip starts in Stop, and listeners hear onStop before the
                    // onPlay that follows.
                    player.state = PlayState.Stop;
                    if (player.playbackListener != null) {
                        player.playbackListener.onStop();
                    }
                    
                    Logger2.debug("layoutEngine", "[AudioMediaPlayer.event] audio source: " + audioPath);
                }
                
                if (player.audioManager != null) {
                    // Without an AudioManager, or when focus is not granted, the clip stays loaded
                    // but never starts.
                    int ret = player.audioManager.requestAudioFocus(player, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        player.enableSrs();
                        player.setPlayingMode(true);
                        // Full volume undoes any ducking left from an earlier focus change.
                        player.player.setVolume(1.0f, 1.0f);
                        player.player.start();
                        responder.invokeAsync(AudioPlayer.successResult);
                        
                        player.state = PlayState.Playing;
                        if (player.playbackListener != null) {
                            player.playbackListener.onPlay();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }                
    }
    
}
