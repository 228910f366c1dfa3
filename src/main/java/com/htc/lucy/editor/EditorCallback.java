/*
 * Callbacks an editor host receives when content loads, the scale changes, a template becomes
 * ready, and playback starts or stops.
 */
package com.htc.lucy.editor;

public interface EditorCallback {

    public void onContentLoaded(String data);
    public void onScaleChanged(float x , float y);
    public void onTemplateReady();
    public void onPlaybackStarted();
    public void onPlaybackStopped();

}
