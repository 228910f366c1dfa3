/*
 * Repeats a key on the editor while the activity's _continueSpaceDelOn flag is set. Each message
 * 1001 schedules the next message, sends a down and an up event for mRepeatKeyIndex, and adds one
 * to mRepeatDelCounter. Once the flag is cleared, the next message does nothing and the chain
 * stops.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

class RepeatDeleteHandler extends Handler 
{
	final LandingActivity activity;
	RepeatDeleteHandler(LandingActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{

		case 1001:
			Log.d("Lucy writing", "MSG_REPEAT _continueSpaceDelOn is "
					+ activity._continueSpaceDelOn);
			if (activity._continueSpaceDelOn) {
				// Repeat faster the longer the key is held
				int interval = 100;
				// Example: counts up to 10 wait 100 ms, counts 11 to 40 wait 50 ms, and counts
				// above 40 wait 20 ms.
				if (activity.mRepeatDelCounter > 10
						&& activity.mRepeatDelCounter <= 40) {
					interval = 50;
				} else if (activity.mRepeatDelCounter > 40) {
					interval = 20;
				}
				Log.d("Lucy writing", "MSG_REPEAT delete_delay interval is "
						+ interval);
				sendEmptyMessageDelayed(1001, interval);
				activity.mEditorView
						.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
								activity.mRepeatKeyIndex));
				activity.mEditorView
						.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
								activity.mRepeatKeyIndex));
				activity.mRepeatDelCounter++;
				Log.d("Lucy writing", "MSG_REPEAT mRepeatDelCounter is "
						+ activity.mRepeatDelCounter);
			}
			break;
		}
	}
}
