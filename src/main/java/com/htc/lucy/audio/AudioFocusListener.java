/*
 * Stops playback for one task when audio focus is lost. AudioService.play creates one listener per
 * start with that task's ID; on any of the three loss codes it stops the task's player and
 * broadcasts a focus-loss action, while every other focus code, including gains, does nothing.
 */
package com.htc.lucy.audio;

import android.media.AudioManager;

import com.htc.lucy.audio.player.AudioPlayer;
import com.htc.lucy.util.Logger2;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final AudioService service;
    int taskId;

    AudioFocusListener(AudioService service, int taskId) {
        this.service = service;
        this.taskId = taskId;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger2.logDebug("LucyAudioService", "[onAudioFocusChange] mAudioFocusListener: " + focusChange);

        switch(focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                final AudioPlayer player = service.getPlayer(taskId);
                // The player may already have been removed for this task, in which case nothing is
                // stopped and no broadcast is sent.
                if (player != null) {
                    player.stopPlayback();
                    service.notifyAudioStatusChange("com.htc.lucy.AUDIO_PLAYER_FOCUS_LOSS", taskId);
                }
                break;
        }
    }

}
