package com.htc.lucy.audio;

/**
 * The editor's recording hooks: the recorder id to run, the recorded time, and the stop.
 */
public interface AudioCallback {
    void notifyMessage(String id);

    /** Recorded time in seconds. */
    int getDuration();

    void stop();
}
