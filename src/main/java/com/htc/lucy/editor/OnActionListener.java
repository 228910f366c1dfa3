/*
 * Single-method interface for a no-argument onAction callback.
 */
package com.htc.lucy.editor;

public abstract interface OnActionListener
{
	public abstract void onAction();
}
