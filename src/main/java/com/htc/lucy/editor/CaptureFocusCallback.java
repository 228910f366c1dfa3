/*
 * Finishes a capture once autofocus reports back. It plays a shutter click at the system stream's
 * volume, disables the given view, resets the camera callback and asks the viewfinder to save the
 * current frame; the result arrives later through the editor's saveCallback. It acts only while
 * the editor's takingPicture flag is set and clears that flag first, so a repeated focus callback
 * does nothing more.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.htc.lucy.R;

import htc.note.lib.ICameraEditor;

class CaptureFocusCallback implements Camera.AutoFocusCallback {

    final CameraView editor;
    final View lockingView;

    CaptureFocusCallback(CameraView editor, View lockingView) {
        this.editor = editor;
        this.lockingView = lockingView;

    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (this.editor.takingPicture) {
            this.editor.takingPicture = false;
            int resId = R.raw.camera_click;
            this.editor.shutterSound = MediaPlayer.create(this.editor.getContext(), resId);
            // MediaPlayer.create returns null when the player cannot be made; the sound is then
            // skipped, but the capture goes on.
            if (this.editor.shutterSound != null) {
                // The completion listener releases the player after the click has played.
                this.editor.shutterSound.setOnCompletionListener(new ShutterSoundCompletion(this));
                AudioManager audio = (AudioManager) this.editor.getContext().getSystemService(Context.AUDIO_SERVICE);
                // Playback follows the system stream's current level, e.g. level 5 of a maximum 7
                // gives about 0.71 on both channels.
                float volume = ((float) audio.getStreamVolume(AudioManager.STREAM_SYSTEM)) / audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                this.editor.shutterSound.setVolume(volume, volume);
                this.editor.shutterSound.start();
            }

            // The view is disabled whether or not the sound played.
            lockingView.setEnabled(false);

            if (this.editor.cameraCallback != null) {
                this.editor.cameraCallback.onReset();
            }

            if (this.editor.viewfinder != null) {
                ((ICameraEditor) this.editor.viewfinder).saveCurrentFrame(this.editor.saveCallback);
            }
        }
    }
}
