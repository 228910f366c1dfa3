/*
 * Callbacks AudioPlayer and its handlers make when playback starts, pauses or stops.
 */
package com.htc.doc.layoutEngine.audio;

public interface PlaybackListener {
    void onPlay();
    void onPause();
    void onStop();
}
