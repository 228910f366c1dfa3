package com.htc.lucy.editor;

interface ToggleListener 
{
	void onToggleOn();

	void onToggleOff();
}
