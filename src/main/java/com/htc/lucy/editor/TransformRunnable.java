/*
 * Applies a move, rotation and scale to one block of the collage area, then posts a follow-up
 * runnable through the owning layout.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.LayoutElement;

class TransformRunnable implements Runnable {
	final CollageEditLayout owner;
	final Integer blockId;
	final float x;
	final float y;
	final float angle;
	final float scale;
	final Runnable after;

	TransformRunnable(CollageEditLayout owner, Integer id, float x, float y, float angle,
			float scale, Runnable after) {
		this.owner = owner;
		this.blockId = id;
		this.x = x;
		this.y = y;
		this.angle = angle;
		this.scale = scale;
		this.after = after;
	}

	@Override
	public void run() {
		try {
			LayoutElement blockElement = owner.area.getBlockElement(blockId);
			owner.area.applyTransform(blockElement.id(), x, y, angle, scale);
		} catch (Exception e) {
			// Errors are only logged, and the follow-up runnable is still posted, so callers get
			// it even when the transform fails.
			e.printStackTrace();
		}
		owner.post(after);
	}
}
