/*
 * Posted 200 ms after ScreenRotationCallback finishes, it pins the current pen draw view to Y 0.
 * It resets the view's scroll offset from the editor scroll, multiplied by scaleRatio for
 * orientation 1 and divided by it for orientation 2.
 */
package com.htc.lucy.editor;

import com.htc.lucy.pen.PenDrawView;

/**
 * Updates the pen draw view's position after a screen rotation.
 */
class PenOffsetResetTask implements Runnable {

	final ScreenRotationCallback parent;

	PenOffsetResetTask(ScreenRotationCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if(this.parent.owner.activity.mPenView != null) {
			final PenDrawView curPen = this.parent.owner.activity.mPenView.getCurPenDrawView();
			if(curPen != null) {
				if (this.parent.owner.activity.getScreenOrientation() == 1) {
					// An out-of-doc overshoot recorded by ScreenRotationCallback is applied as the
					// redraw offset and picture shift, then consumed. The offset goes to 0, the
					// out-of-doc flag is cleared and mIsReDraw is set.
					if (this.parent.owner.activity.mIsOutOfDoc && this.parent.owner.activity.mOutOfDocOffset > 0) {
						curPen.setReDrawOffset(this.parent.owner.activity.mOutOfDocOffset);
						curPen.setIsReDraw(!this.parent.owner.activity.mIsReDraw);
						curPen.setY(0f);
						curPen.invalidate();
						curPen.updatePictureShift(this.parent.owner.activity.mOutOfDocOffset);
						curPen.setIsOutOfDoc(this.parent.owner.activity.mIsOutOfDoc);
						curPen.setScrollOffset(this.parent.owner.activity.mEditorView.getScrollY() * this.parent.owner.activity.mUIconst.scaleRatio);
						this.parent.owner.activity.mIsReDraw = true;
						this.parent.owner.activity.mOutOfDocOffset = 0;
						this.parent.owner.activity.mIsOutOfDoc = false;
					}

					// The scroll offset is reset only when the view had moved off Y 0.
					if(curPen.getY() != 0f){
						curPen.setY(0f);
						curPen.setScrollOffset(this.parent.owner.activity.mEditorView.getScrollY() * this.parent.owner.activity.mUIconst.scaleRatio);
					}
					curPen.setY(0f);
				}else if(this.parent.owner.activity.getScreenOrientation() == 2) {
					if(curPen.getY() != 0f){
						curPen.setY(0f);
						curPen.setScrollOffset(this.parent.owner.activity.mEditorView.getScrollY() / this.parent.owner.activity.mUIconst.scaleRatio);
					}
				}
			}
		}
	}
}
