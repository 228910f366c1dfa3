/*
 * Runnable that calls closeDocument, which posts it again while a write is running.
 */
package com.htc.lucy.editor;

class CloseDocumentRunnable implements Runnable {
	final PdfPrintAdapter adapter;
	CloseDocumentRunnable (PdfPrintAdapter act){
		adapter = act;
	}
	@Override
	public void run() {
		adapter.closeDocument();
	}
	
}
