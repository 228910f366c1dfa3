/*
 * Handles UI-thread message 1, sent by the delayed write task, by rendering the finished writing
 * and then clearing the view; other codes are ignored.
 */
package com.htc.lucy.pen;

import android.os.Handler;
import android.os.Message;

class WriteHandler extends Handler 
{
    final PenWriteView owner;
    
	WriteHandler(PenWriteView pt) 
	{
		this.owner = pt;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		if (msg.what == 1) 
		{
			this.owner.finishWriting();
            this.owner.reset();
        }
    }
}
