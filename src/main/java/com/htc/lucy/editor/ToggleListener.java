/*
 * Told whether an initialization succeeded or failed.
 */
package com.htc.lucy.editor;

interface ToggleListener 
{
	void onInitialized();

	void onInitFailed();
}
