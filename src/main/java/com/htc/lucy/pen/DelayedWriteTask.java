/*
 * Runs once on a Timer thread and, while still armed, posts message 1 to the write view's UI
 * handler, which renders and then clears the writing. setReady(false) disarms it, and clearing
 * ready after posting makes any later run a no-op.
 */
package com.htc.lucy.pen;

import java.util.TimerTask;

class DelayedWriteTask extends TimerTask 
{
	private boolean ready;
	private PenDrawView host;
	private PenWriteView view;

	public DelayedWriteTask(PenWriteView view) 
	{
		this.view = null;
		this.host = null;
		this.ready = false;
		this.view = view;
	}
	
	@Override
	public void run() 
	{
		if (this.ready && this.view != null) 
		{
			this.view.getUIHandler().sendEmptyMessage(1);
            this.ready = false;
		} 
		else if (this.ready && this.host != null) 
		{
			this.host.getUIHandler().sendEmptyMessage(3);
			this.ready = false;
		}
    }
	
	public void setReady(boolean ready) 
	{
		this.ready = ready;
	}
}
