/*
 * Mutable gesture state tied to one CollageEditLayout; mode starts at None and the other fields
 * keep Java defaults.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.Pair2;

class InteractionState
{
	Pair2<Integer> startBlocks;
	Pair2<Integer> endBlocks;
	InteractionMode mode;
	int startX;
	int startY;
	float scale;
	boolean dirty;
	final CollageEditLayout editor;

	InteractionState(CollageEditLayout layout)
	{
		this.editor = layout;
		this.mode = InteractionMode.None;
	}
}
