package com.htc.lucy.audio;

import android.media.MediaPlayer;
import com.htc.lucy.audio.player.AudioPlayer;

/**
* OnCompletionListener, intend to handle on player completion 
* <p>
*
*/
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    int index;
    final AudioService service;
    
    /**
     * Constractor, construct an instance with assigned player index
     * <br>the instance function is for exchanging the behavior when player index is different
     * @param service        AudioService to be attached
     * @param index          Player index to be used  
     */
    AudioCompletionListener(AudioService service, int index){ 
        this.service = service; 
        this.index = index; 
    };
    
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player is looked up by index on every callback rather than held, so a slot that has
        // no player is skipped without any notification.
        AudioPlayer player = service.getPlayer(index);
        if(player != null){
            // The player is rewound to 0 before its completion listener is cleared, so it sits at
            // the start once the completion broadcast goes out.
            player.seekTo(0);
            player.setOnCompletionListener(null);
            player.abandonFocus();            
            player.disableSrs();
            player.setPlayingMode(false);
            // This is sent only after focus is abandoned and playing mode is turned off.
            service.notifyAudioStatusChange("com.htc.lucy.AUDIO_PLAYER_COMPLETION", index);
        } 
    }

}
