package com.htc.lib1.cc.view;

import android.view.View;

/**
 * Mutable holder; callers set and read both fields directly.
 */
public class ViewResult {
	/**
	 * The picked View.
	 */
	public View view;
	/**
	 * Index of the picked View.
	 */
	public int index;
}
