/*
 * Notified when the pen turns active or inactive and when handwriting mode toggles on or off.
 */
package com.htc.lucy.pen;

public interface PenStateListener
{
	void onActiveChanged(boolean active);
	void onModeChanged(boolean handwriting);
}
