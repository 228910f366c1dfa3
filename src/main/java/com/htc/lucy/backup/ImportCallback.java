package com.htc.lucy.backup;

public interface ImportCallback {
	
	/**
	 * rowId is the imported row; receivers treat values above 0 as success.
	 */
	public void onImportResult(long rowId);
}
