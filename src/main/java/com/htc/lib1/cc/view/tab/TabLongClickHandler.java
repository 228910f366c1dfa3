/*
 * Long-click listener that forwards any tab long click to the strip's listener, passing the strip;
 * returns false if none.
 */
package com.htc.lib1.cc.view.tab;

import android.view.View;

class TabLongClickHandler implements View.OnLongClickListener {
	
	final TabStrip strip;
	
	TabLongClickHandler(TabStrip strip) {
		this.strip = strip;
	}
	
	@Override
	public boolean onLongClick(View view) {
		return strip.longClickListener != null? strip.longClickListener.onLongClick(strip) : false;
	}
	
}
