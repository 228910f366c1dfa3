/*
 * Callback through which a new enabled state is reported.
 */
package com.htc.lucy.editor;

public interface EnabledListener {
	public void onEnabledChanged(boolean enabled);
}
