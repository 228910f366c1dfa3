/*
 * On the UI thread, creates an InsertImageTask for the chosen area as image/jpeg, with the URI
 * count, and stores it in mInsertImageTask. It then starts the task with the whole URI list as its
 * single argument.
 */
package com.htc.lucy.editor;

import java.util.ArrayList;

class InsertImageTaskRunnable implements Runnable {
	final InsertImagesRunnable parent;
	final String areaId;

	InsertImageTaskRunnable(final InsertImagesRunnable _parent, final String _areaId) {
		parent = _parent;
		areaId = _areaId;
	}

	@Override
	public void run() {
		parent.host.activity.mInsertImageTask = new InsertImageTask(parent.host.activity, areaId,
				"image/jpeg", parent.uris.size(), false, false);
		parent.host.activity.mInsertImageTask.execute(new ArrayList[] { parent.uris });
	}
}
