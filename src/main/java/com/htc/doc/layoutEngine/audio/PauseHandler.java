/*
 * Handles the document's requestPause event for the shared AudioPlayer. It pauses only when the
 * request's source matches the loaded sourceId, repeating AudioPlayer.pause's teardown of SRS,
 * playing mode and audio focus. It answers through the responder instead of sending an updatePause
 * event.
 */
package com.htc.doc.layoutEngine.audio;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.doc.layoutEngine.paging.Logger2;

import org.json.JSONObject;

class PauseHandler implements EventListener
{

    final AudioPlayer player;

    PauseHandler(AudioPlayer player)
    {
        this.player = player;
    }

    @Override
    public void onEvent(JSONObject data, AsyncResponder responder)
    {
        if (player.player != null)
        {
            String root = null;
            try
            {
                // source is read only when a clip is loaded; with nothing loaded root stays null
                // and the request falls through to the warning.
                if (null != player.sourceId) {
                    root = data.getString("source");
                }
                Logger2.debug("layoutEngine", "[AudioMediaPlayer.event] request pause");
                {
                    // A mismatched or missing source leaves playback untouched and sends no
                    // response.
                    if (player.sourceId!=null && player.sourceId.equals(root))
                    {
                        player.disableSrs();
                        player.setPlayingMode(false);
                        player.player.pause();

                        if (player.audioManager != null)
                        {
                            player.audioManager.abandonAudioFocus(player);
                        }
                        player.state = PlayState.Pause;
                        if (player.playbackListener != null)
                        {
                            player.playbackListener.onPause();
                        }
                        responder.invokeAsync(AudioPlayer.successResult);
                    }
                    else {
                        Logger2.warning("layoutEngine", "[AudioMediaPlayer.event] request pause, Element ID : " + player.sourceId + "is not the same as " + root);
                    }
                }
            }
            catch (Exception e)
            {
                // A missing source key throws JSONException here, and the request gets no
                // response.
                e.printStackTrace();
            }
        }
    }

}
