package com.htc.lucy.audio;

import android.media.MediaPlayer;
import com.htc.lucy.audio.player.AudioPlayer;

/**
* OnPreparedListener, intend to handle on player prepared 
* <p>
*
*/
class AudioPreparedListener implements MediaPlayer.OnPreparedListener{
    int index;
    final AudioService service;
    
    /**
     * Constractor, construct an instance with assigned player index
     * <br>the instance function is for exchanging the behavior when player index is different
     * @param service        AudioService to be attached
     * @param index          Player index to be used  
     */
    AudioPreparedListener(AudioService service, int index){ 
        this.service = service; 
        this.index = index; 
    };

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        AudioPlayer player = service.getPlayer(index);
        if(player != null){
            // This is the same teardown as the error path, but the stream type comes from
            // service.getTime(index) instead of 0.
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.setEnabled(false);
            player.setStreamType(service.getTime(index));
            // The prepared broadcast goes out only after both listeners are cleared and the player
            // is disabled.
            service.notifyAudioStatusChange("com.htc.lucy.AUDIO_PLAYER_PREPARED", index);
        }
    }

}
