/*
 * Loads a container area and its layout rectangle from a page, records whether loading failed,
 * then passes itself to a CameraShowRunnable on the UI thread, which can read the area, rect and
 * failed fields.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.AreaHelper;
import com.htc.doc.layoutEngine.api.ContainerArea;
import com.htc.doc.layoutEngine.api.LayoutRect;

class AreaLoadRunnable implements Runnable {
	final LandingActivity activity;
	final AreaHelper page;
	final String areaId;
	final String areaType;
	ContainerArea area;
	LayoutRect rect;
	boolean failed;

	AreaLoadRunnable(LandingActivity activity, AreaHelper page, String areaId, String areaType) {
		this.activity = activity;
		this.page = page;
		this.areaId = areaId;
		this.areaType = areaType;
		area = null;
		rect = null;
		failed = false;
	}

	@Override
	public void run() {
		try {
			area = (ContainerArea) page.getArea(areaId);
			rect = area.rect();
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		}
		
		// A null area or rect counts as failure even when nothing was thrown.
		if (area == null || rect == null)
			failed = true;

		// Posted on both success and failure, so the UI side always gets a result.
		activity.runOnUiThread(new CameraShowRunnable(this));
	}
}
