package com.htc.lucy.exporter;

import java.io.File;

/**
 * Export progress callback; a note with many pages calls
 * onPageExported once per page.
 */
public interface ExportListener2 {
	 /**
	  * totalPageCount is the count given to PageSaver; pageIndex is the paging engine's page
	  * index.
	  */
	 public abstract void onPageExported(File pageImage, int totalPageCount, int pageIndex);
	 public abstract void onExportFinished();
}
