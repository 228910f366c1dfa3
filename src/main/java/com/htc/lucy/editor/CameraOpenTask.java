/*
 * Runs on the t_Camera thread to size the camera capture. It picks an insertable area and takes
 * that area's content width and center X, then hides the keyboard and posts a CameraStarter after
 * 200 ms.
 */
package com.htc.lucy.editor;

class CameraOpenTask implements Runnable {

	final EditorHelper helper;

	final PanelCloseAndCameraTask owner;

	CameraOpenTask(PanelCloseAndCameraTask owner) {
		this.owner = owner;
		this.helper = owner.activity.mHelper;
	}

	@Override
	public void run() {
		if (this.helper == null) {
			this.owner.activity.t_Camera = null;
			return;
		}
		String areaId = this.helper.selectInsertableArea();
		float contentWidth = 0.0f;
		int contentCenterX = 0;
		if (this.helper.isSupportingInlineImage()) {
			contentWidth = this.helper.getContentWidth(areaId);
			contentCenterX = this.helper.getAreaCenterX(areaId);
		} else {
			contentWidth = this.helper.getTemplateWidth();
			// A non-positive template width falls back to 720, and the center X stays 0 on this
			// path.
			if (contentWidth <= 0.0f) {
				contentWidth = 720.0f;
			}
		}
		this.owner.activity.setKeyboardVisible(false);
		this.owner.activity.mHandler.postDelayed(new CameraStarter(this, contentWidth, contentCenterX), 200L);
	}

}
