package com.htc.lucy.editor;

/**
 * Told whether the sticker mask is ready, and then whether the sticker block was saved.
 */
public interface StateChangeListener {
	void onQueryMaskFinish(boolean available);
}
