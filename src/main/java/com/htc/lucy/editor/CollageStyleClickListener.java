package com.htc.lucy.editor;

import android.view.View;

class CollageStyleClickListener
	implements View.OnClickListener 
{
	final CollageEditLayout activity;
	long lastClickTime;
	
	CollageStyleClickListener(CollageEditLayout activity) 
	{
		this.activity = activity;
		lastClickTime = 0;
	}

	@Override
	public void onClick(View v)
	{
		// Clicks within 1000 ms of the last accepted one are ignored. The initial 0 lets the first
		// click through.
		if ((System.currentTimeMillis() - lastClickTime) >= 1000)
		{
			lastClickTime = System.currentTimeMillis();
			// The tag must hold an Integer style, because this unboxing is outside the try.
			int style = (Integer) v.getTag();
			try 
			{
				activity.applyPendingSwaps();
				activity.area.setStyle(style);
				activity.changed = true;
				activity.clearBlocks();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
