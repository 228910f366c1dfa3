/*
 * Runs after the editor parent finishes resizing for a scale change. It turns an active camera
 * view to match the display rotation, and RotationEndCallback restores the saved scroll-to setting
 * when that completes. With no camera mode, the callback runs right away. Outside editing with
 * draw as the last tool, it then rescales the editor scroll by scaleRatio and records any
 * overshoot past the document end. Finally it posts PenOffsetResetTask after 200 ms.
 */
package com.htc.lucy.editor;

import android.view.Display;
import android.view.WindowManager;

import com.htc.lucy.R;

class ScreenRotationCallback implements TaskCallback {

	final DocLoadCallback owner;

	/**
	 * Previous scroll-to state returned when onScaleChanged enabled scrolling; RotationEndCallback
	 * puts it back.
	 */
	final boolean keepScroll;

	ScreenRotationCallback(DocLoadCallback owner, boolean keepScroll) {
		this.owner = owner;
		this.keepScroll = keepScroll;
	}

	@Override
	public void onComplete() {
		TaskCallback callback = new RotationEndCallback(this);
		Display display = ((WindowManager) this.owner.activity.getSystemService("window")).getDefaultDisplay();
		if (this.owner.activity.mCameraView != null  && this.owner.activity.mCameraView.getMode() != CameraMode.MODE_NONE){
			// Display rotation 1 (90°) maps to landscape left, 3 (270°) to landscape right, and 0
			// or 2 to portrait.
			switch (display.getRotation()) {
			case 1:
				this.owner.activity.mCameraView.applyOrientation(Orientation.ORIENT_LANDSCAPE_LEFT, true, callback);
				break;
			case 3:
				this.owner.activity.mCameraView.applyOrientation(Orientation.ORIENT_LANDSCAPE_RIGHT, true, callback);
				break;
			default:
				this.owner.activity.mCameraView.applyOrientation(Orientation.ORIENT_PORTRAIT, true, callback);
				break;
			}
		}else {
			callback.onComplete();
		}

		if(this.owner.activity.mPenView != null && this.owner.activity.mPenView.getCurPenDrawView() != null) {
			if (this.owner.activity.getScreenOrientation() == 1) {
				if (this.owner.activity.mActionBarState != EditorMode.EDITING
						&& this.owner.activity.mLastView.getId() == R.id.landing_draw) {
					// Orientation 1 divides the saved position by scaleRatio, and anything past
					// getContentMaxY(1) is capped with the excess kept. For example, pos 1200 with
					// a max of 1000 scrolls to 1000 and records 200.
					int pos = (int) (this.owner.activity.mOriPosY / this.owner.activity.mUIconst.scaleRatio);
					int maxY = this.owner.activity.getContentMaxY(1);
					if (pos > maxY) {
						this.owner.activity.mIsOutOfDoc = true;
						this.owner.activity.mOutOfDocOffset = pos - maxY;
						pos = maxY;
					}

					// A pending pen Y offset, also divided by scaleRatio, adds to the overshoot
					// when out of the document and otherwise to the position. It is then cleared.
					if (this.owner.activity.mPenView.getIsScrollOffset()) {
						float penYOffset = this.owner.activity.mPenView.getYoffset();
						if (this.owner.activity.mIsOutOfDoc) {
							this.owner.activity.mOutOfDocOffset = (int) (this.owner.activity.mOutOfDocOffset + (penYOffset / this.owner.activity.mUIconst.scaleRatio));
						} else {
							pos = (int) (pos + (penYOffset / this.owner.activity.mUIconst.scaleRatio));
						}
						this.owner.activity.mPenView.setIsScrollOffset(false);
						this.owner.activity.mPenView.setYoffset(0f);
					}

					if(pos >= 0){
						// Scroll-to is enabled just for this scroll, and its prior state is
						// restored right after.
						boolean active = this.owner.activity.mEditorView.setDisableScrollTo(false);
						this.owner.activity.mEditorView.scrollTo(this.owner.activity.mEditorView.getScrollX(), pos);
						this.owner.activity.mEditorView.setDisableScrollTo(active);
					}
				}
			} else if (this.owner.activity.getScreenOrientation() == 2) {
				if(this.owner.activity.mActionBarState != EditorMode.EDITING
						&& this.owner.activity.mLastView.getId() == R.id.landing_draw){
					int pos = (int) (this.owner.activity.mOriPosY * this.owner.activity.mUIconst.scaleRatio);
					// If the editor is still at mOriPosY, it scrolls to that value times
					// scaleRatio. Otherwise both mOriPosY and the current scroll are rescaled by
					// scaleRatio over mPortToLandRatio.
					if(this.owner.activity.mEditorView.getScrollY() == this.owner.activity.mOriPosY && pos >= 0){
						boolean active = this.owner.activity.mEditorView.setDisableScrollTo(false);
						this.owner.activity.mEditorView.scrollTo(this.owner.activity.mEditorView.getScrollX(),pos);
						this.owner.activity.mEditorView.setDisableScrollTo(active);
					}else if(this.owner.activity.mEditorView.getScrollY() != this.owner.activity.mOriPosY){
						float sizeChangeRatio = this.owner.activity.mUIconst.scaleRatio / this.owner.activity.mPortToLandRatio;
						this.owner.activity.mOriPosY = (int)(this.owner.activity.mOriPosY * sizeChangeRatio);
						boolean active = this.owner.activity.mEditorView.setDisableScrollTo(false);
						this.owner.activity.mEditorView.scrollTo(this.owner.activity.mEditorView.getScrollX(), (int)(this.owner.activity.mEditorView.getScrollY() * sizeChangeRatio));
						this.owner.activity.mEditorView.setDisableScrollTo(active);
					}
				}
			}
		}
		this.owner.activity.mHandler.postDelayed(new PenOffsetResetTask(this), 200L);
	}

}
