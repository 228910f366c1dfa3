/*
 * Forwards the mask points for the chosen sticker index to doStickImage, with a MaskQueryCallback
 * that continues the flow once the mask query finishes.
 */
package com.htc.lucy.editor;

class StickerMaskCallback implements PointsCallback {
	final StickerListener owner;
	final int index;

	StickerMaskCallback(StickerListener owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onPoints(float[] result) {
		owner.activity.doStickImage(index, result, new MaskQueryCallback(this));
	}
}
