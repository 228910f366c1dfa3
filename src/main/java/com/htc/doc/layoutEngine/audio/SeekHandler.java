/*
 * Handles requestSeek for the loaded clip by moving playback to a percentage of its duration, then
 * replies with the new position and the total length in milliseconds.
 */
package com.htc.doc.layoutEngine.audio;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.doc.layoutEngine.paging.Logger2;

import org.json.JSONObject;

class SeekHandler implements EventListener
{

    final AudioPlayer player;

    SeekHandler(AudioPlayer player)
    {
        this.player = player;
    }

    @Override
    public void onEvent(JSONObject data, AsyncResponder responder)
    {
        if (player.player != null)
        {
            try
            {
                // Requests naming any element other than the loaded one are ignored without a
                // reply.
                if (player.sourceId!= null && player.sourceId.equals(data.getString("source")))
                {
                    Logger2.debug("layoutEngine", "[AudioMediaPlayer.event] request seek");
                    // position is given as a percentage of the duration
                    player.player.seekTo((int) (player.player.getDuration() * data.getDouble("position") / 100));
                    
                    JSONObject result = new JSONObject();
                    result.put("current", player.player.getCurrentPosition());
                    result.put("total", player.player.getDuration());
                    responder.invokeAsync(result);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
