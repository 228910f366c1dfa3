package com.htc.lucy.audio;

import android.media.MediaPlayer;
import com.htc.lucy.audio.player.AudioPlayer;
import com.htc.lucy.util.Logger2;

/**
* OnErrorListener, intend to handle on player error 
* <p>
*
*/
class AudioErrorListener implements MediaPlayer.OnErrorListener{
    int index;
    final AudioService service;

    /**
     * Constractor, construct an instance with assigned player index
     * <br>the instance function is for exchanging the behavior when player index is different
     * @param service        AudioService to be attached
     * @param index          Player index to be used  
     */
    AudioErrorListener(AudioService service, int index){ 
        this.service = service; 
        this.index = index; 
    };
    
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Only `what` is logged; `extra` is never recorded.
        Logger2.logError("LucyAudioService", "[OnErrorListener], MediaPlayer Error: " + what);
        AudioPlayer player = service.getPlayer(index);
        if(player != null){
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.setEnabled(false);
            player.setStreamType(0);
            // A server-died error still disables the player and clears its listeners, but no error
            // broadcast is sent for it.
            if(what != MediaPlayer.MEDIA_ERROR_SERVER_DIED){
                service.notifyAudioStatusChange("com.htc.lucy.AUDIO_PLAYER_ERROR", index);
            }
        }
        
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call the
        // OnCompletionListener.
        return true;
    }

}
