/*
 * Releases the editor's shutter sound player when the click playback completes.
 */
package com.htc.lucy.editor;

import android.media.MediaPlayer;

class ShutterSoundCompletion implements MediaPlayer.OnCompletionListener {

	final CaptureFocusCallback owner;

	ShutterSoundCompletion(CaptureFocusCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.owner.editor.shutterSound.release();
	}

}
