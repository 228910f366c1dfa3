package com.htc.lucy.editor;

import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;

/**
* The Task used to write the PdfDocument.
* Lifetime: initiated in onWrite(), and destroyed after reportResult; 
*
 */
class PdfWriteTask extends AsyncTask<Void, Void, Integer> {
	final PdfPrintAdapter adapter;
	final PageRange[] pageRanges;
	final ParcelFileDescriptor descriptor;
	final PrintDocumentAdapter.WriteResultCallback callback;
	PdfWriteTask(PdfPrintAdapter act, PageRange[] ranges, ParcelFileDescriptor destination, 
			PrintDocumentAdapter.WriteResultCallback call) {
		adapter = act;
		pageRanges = ranges;
		descriptor = destination;
		callback = call;
	}

	@Override
	protected void onPreExecute() {
		
		pageRanges[0].toString();
		// A repeated write of the same layout starts from a fresh document, so it holds only its own pages.
		if (!adapter.pdfDocument.getPages().isEmpty()) {
			if (!adapter.writing) adapter.pdfDocument.close();
			adapter.pdfDocument = new PrintedPdfDocument(adapter.activity.mContext, adapter.attributes);
		}
		for (int i = 0; i < adapter.pageCount; i++) {
			if (adapter.isPageInRange(pageRanges, i)) {
				adapter.drawPage(i);
			}
		}

		// Set only after drawing, so closeDocument is deferred just for the background write.
		adapter.writing = true;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return writePdf();
	}

	protected Integer writePdf() {
		// 1 means failure and 2 means success. The status stays 1 if the document was already
		// closed or the write threw.
		int status = 1;
		FileOutputStream pdfOutputStream = null;
		if (adapter.pdfDocument != null) {
			try {
				pdfOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
				adapter.pdfDocument.writeTo(pdfOutputStream);
				status = 2;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (pdfOutputStream != null) {
					try {
						pdfOutputStream.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return status;
	}

	// Report result to the print callback.
	@Override
	protected void onPostExecute(Integer status) {
		reportResult(status);
	}

	// Report result to the print callback.
	protected void reportResult(Integer status) {
		// Cleared before reporting so a pending CloseDocumentRunnable can close the document on
		// its next retry.
		adapter.writing = false;
		switch (status) {
		case 2:
			callback.onWriteFinished(pageRanges);
			break;
		case 1:
			callback.onWriteFailed(null);
			break;
		}
	}

}
