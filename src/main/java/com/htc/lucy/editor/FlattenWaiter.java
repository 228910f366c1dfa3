/*
 * Runnable run on the proxy's executor that posts a stage message to the flatten handler. Stage 0
 * posts message 0 at once, or after the request's delayMs when that is non-zero. Stage 1 loops,
 * logging, until the request is marked inserted, then posts message 2; any other stage does
 * nothing.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;

import com.htc.lucy.util.Logger2;

class FlattenWaiter implements Runnable
{
	Handler handler = null;
	FlattenRequest request = null;
	int stage = -1;

	public FlattenWaiter(FlattenRequest request, Handler handler, int stage)
	{
		this.request = request;
		this.handler = handler;
		this.stage = stage;
	}

	@Override
	public void run()
	{
		if(this.stage == 0) {
			waitForWebview();
			return;
		}

		if(this.stage == 1) {
			waitForFlattenComplete();
		}
	}

	private void waitForWebview()
	{
		Message msg = new Message();
		msg.what = 0;
		msg.obj = this.request;

		if(this.request.delayMs != 0) {
			this.handler.sendMessageDelayed(msg, this.request.delayMs);
		} else  {
			this.handler.sendMessage(msg);
		}

		Logger2.logInfo("ProxyMgr", "runWaitForWebview()");
	}

	private void waitForFlattenComplete()
	{
		while(!this.request.webviewInserted) {
			Logger2.logInfo("ProxyMgr", "COMPLETE_WEBVIEWINSERT:NOT COMPLETE!");
		}

		Message msg = new Message();
		msg.what = 2;
		msg.obj = this.request;
		this.handler.sendMessage(msg);
		Logger2.logInfo("ProxyMgr", "runWaitForFlattenComplete()");
	}
}
