/*
 * Playback states that AudioPlayer tracks and its event handlers set.
 */
package com.htc.doc.layoutEngine.audio;

enum PlayState
{
    RequestPlay,
    Playing,
    Pause,
    Stop;
}
