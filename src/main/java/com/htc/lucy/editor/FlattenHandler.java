package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;

/**
 * Built without a Looper, so states 2 and 4 run on the thread that created the FlattenProxy.
 */
class FlattenHandler extends Handler
{
	final FlattenProxy proxy;

	FlattenHandler(FlattenProxy p0)
	{
		this.proxy = p0;
	}

	@Override
	public void handleMessage(Message p0)
	{
		FlattenRequest localFlattenRequest = (FlattenRequest)p0.obj;
		switch(p0.what) {
		case 0: {
			this.proxy.onStateChanged(localFlattenRequest, 2);
			break;
		}
		case 2: {
			this.proxy.onStateChanged(localFlattenRequest, 4);
			break;
		}
		}
	}
}
