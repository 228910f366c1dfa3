/*
 * Replays a toolbar click for the view only if it runs within 1000 ms of construction; a later run
 * does nothing.
 */
package com.htc.lucy.editor;

import android.view.View;

class LongClickToolBarTask implements Runnable {

	long clickTime;

	final LandingActivity activity;

	final View view;

	LongClickToolBarTask(LandingActivity activity, View view) {
		this.activity = activity;
		this.view = view;
		this.clickTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		if (System.currentTimeMillis() - this.clickTime <= 1000) this.activity.onClickToolBar(this.view);
	}

}
