package com.htc.media.codec;

/**
 * interface to notify when encoding process finishes.
 */
public interface EncoderCallback {
    /**
     * Called after the track's codec has been stopped and released.
     */
    void onTrackFinished(int trackIndex);
    /**
     * Called once the muxer has been stopped and released.
     */
    void onAllTracksFinished();
}
