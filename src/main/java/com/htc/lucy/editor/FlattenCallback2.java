package com.htc.lucy.editor;

public abstract interface FlattenCallback2
{
	/**
	 * p1 is a state code from -1 (failed) to 4 (completion check).
	 */
	public abstract void onStateChanged(FlattenRequest p0, int p1);

	public abstract void onPrepare(FlattenRequest p0);
}
