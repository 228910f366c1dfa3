/*
 * Forwards layout engine playback events to the helper's host callback; play reports playback
 * started, and both stop and pause report playback stopped.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.audio.PlaybackListener;

class EditorStateListener implements PlaybackListener {

    final EditorHelper helper;

    EditorStateListener(EditorHelper owner) {
        helper = owner;
    }

    @Override
    public void onPlay() {
        helper.hostCallback.onPlaybackStarted();
    }

    @Override
    public void onStop() {
        helper.hostCallback.onPlaybackStopped();
    }

    @Override
    public void onPause() {
        helper.hostCallback.onPlaybackStopped();
    }
}
