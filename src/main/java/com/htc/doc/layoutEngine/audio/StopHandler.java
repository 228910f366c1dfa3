/*
 * Handles requestStop when the source matches the loaded clip. It switches off SRS and playing
 * mode, resets the player, gives up audio focus, marks the state Stop and answers with the shared
 * success result. Unlike AudioPlayer.stop, it sends no updateStop event.
 */
package com.htc.doc.layoutEngine.audio;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.doc.layoutEngine.paging.Logger2;

import org.json.JSONObject;

class StopHandler implements EventListener
{

    final AudioPlayer player;

    StopHandler(AudioPlayer player)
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
                // source is read only when a clip is loaded; otherwise root stays null and the
                // request goes to the warning branch without a response.
                if (null != player.sourceId)
                    root = data.getString("source");
                
                Logger2.debug("layoutEngine", "[AudioMediaPlayer.event] request stop");
                if (player.sourceId!=null && player.sourceId.equals(root))
                {
                    player.disableSrs();
                    player.setPlayingMode(false);
                    // Resetting the player returns it to idle, so the next play request loads the
                    // clip again.
                    player.player.reset();
                    // the reset player has no data source any more
                    player.sourceId = null;
                    
                    if (player.audioManager != null)
                    {
                        player.audioManager.abandonAudioFocus(player);
                    }
                    player.state = PlayState.Stop;
                    if (player.playbackListener != null)
                    {
                        player.playbackListener.onStop();
                    }
                    responder.invokeAsync(AudioPlayer.successResult);
                }
                else {
                    Logger2.warning("layoutEngine", "[AudioMediaPlayer.event] request stop, Element ID : " + player.sourceId + " is not the same as " + root);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
