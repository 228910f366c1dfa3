/*
 * Receives the HtcCamFrame that a ShapeToolbar button selects.
 */
package com.htc.lucy.editor;

import htc.note.lib.HtcCamFrame;

abstract interface FrameCallback
{
	public abstract void onFrame(HtcCamFrame frame);
}
