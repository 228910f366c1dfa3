/*
 * Single-method interface for a no-argument onDone notification.
 */
package com.htc.lucy.editor;

public abstract interface Callback
{
	public abstract void onDone();
}
