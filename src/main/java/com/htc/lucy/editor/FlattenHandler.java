/*
 * Turns flatten waiter messages into proxy states: message 0 becomes state 2 and message 2 becomes
 * state 4; other codes are ignored.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;

class FlattenHandler extends Handler
{
	final FlattenProxy proxy;

	FlattenHandler(FlattenProxy proxy)
	{
		this.proxy = proxy;
	}

	@Override
	public void handleMessage(Message msg)
	{
		FlattenRequest request = (FlattenRequest)msg.obj;
		switch(msg.what) {
		case 0: {
			this.proxy.onStateChanged(request, 2);
			break;
		}
		case 2: {
			this.proxy.onStateChanged(request, 4);
			break;
		}
		}
	}
}
