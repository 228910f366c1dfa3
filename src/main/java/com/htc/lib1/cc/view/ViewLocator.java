package com.htc.lib1.cc.view;

import android.view.View;

/**
 * Implementations return a ViewResult pairing the picked view with its index.
 */
public interface ViewLocator {
	/** 
	 * Picks a View from the given Views. 
	 * @return the picked View and its index. 
	 * */
	ViewResult locateView(View[] views, int deltaIndex);
}
