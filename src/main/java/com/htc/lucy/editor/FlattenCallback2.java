package com.htc.lucy.editor;

public abstract interface FlattenCallback2
{
	/**
	 * state is a code from -1 (failed) to 4 (completion check).
	 */
	public abstract void onStateChanged(FlattenRequest request, int state);

	public abstract void onPrepare(FlattenRequest request);
}
