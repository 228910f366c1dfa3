/*
 * Posted by PageSaver after a page file is written. When run, it tells the controller's completion
 * listener the file, the total page count and the page index, if a listener is set.
 */
package com.htc.lucy.exporter;

import java.io.File;

class SaveCompleteTask implements Runnable {
	SaveCompleteTask(PageSaver owner, File file, int index) {
		this.owner = owner;
		this.file = file;
		this.index = index;
	}

	@Override
	public void run() {
		if (owner.controller.completionListener != null) {
			owner.controller.completionListener.onPageExported(file, owner.pageCount, index);
		}
	}

	final PageSaver owner;
	final File file;
	final int index;
}
