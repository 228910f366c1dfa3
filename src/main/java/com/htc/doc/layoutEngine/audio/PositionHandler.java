/*
 * Answers getCurrentTime requests with the position and duration, in milliseconds, of the loaded
 * clip.
 */
package com.htc.doc.layoutEngine.audio;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;

import org.json.JSONObject;

class PositionHandler implements EventListener
{
    final AudioPlayer player;

    PositionHandler(AudioPlayer player)
    {
        this.player = player;
    }

    @Override
    public void onEvent(JSONObject data, AsyncResponder responder)
    {
        if (player.player!=null)
        {
            try
            {
                // A reply is sent only when the source matches sourceId and the clip is playing,
                // for example current 15000 and total 200000 at 15 s into a 200 s clip; paused,
                // stopped or mismatched requests get no answer.
                if (player.sourceId!= null && player.sourceId.equals(data.getString("source")))
                {
                    JSONObject result = new JSONObject();
                    if (player.player.isPlaying())
                    {
                        result.put("current", player.player.getCurrentPosition());
                        result.put("total", player.player.getDuration());
                        responder.invokeAsync(result);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
