/*
 * Prints activity.mPicture as a PDF by slicing it into page-high strips. onLayout builds a fresh
 * PrintedPdfDocument from the new attributes. It derives half-inch margins in page units, a scale
 * that fits the picture's width into the smaller printable side, and the page count. onWrite hands
 * the drawing and writing to PdfWriteTask. The shared writing flag keeps the document open while a
 * write runs: closeDocument then retries every 500 ms through the activity's handler.
 */
package com.htc.lucy.editor;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import com.htc.lucy.util.AppConfig;

class PdfPrintAdapter extends PrintDocumentAdapter {
	final LandingActivity activity;
	PrintedPdfDocument pdfDocument = null;
	PrintAttributes attributes = null;// The layout's attributes, for a fresh document when a write repeats.
	int pageCount = 0;
	private float pageWidth = 0, pageHeight = 0;// The page size acquired from pdfDocument.
	private float mediaWidth = 0, mediaHeight = 0;// The page size set in printattributes, in inches.
	private float marginX = 0, marginY = 0;// The margin width, used to surround the image. 
	private float marginRatio = 0.5f;// The margin size in inches.
	/**
	 * MediaSize reports thousandths of an inch, so 8500 mils gives 8.5 inches.
	 */
	private int milsPerInch = 1000;
	private int printableWidth = 0;// The image width in one page.
	private int printableHeight = 0;// The image height in one page.
	private String jobName = null;
	private float scale = 1;

	public PdfPrintAdapter (LandingActivity act, String name){
		activity = act;
		jobName = name;
	}
	
	@Override	
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
		if (activity.mPrintDialog != null && activity.mPrintDialog.isShowing()) {
			if (!activity.isFinishing()) {
				activity.mPrintDialog.dismiss();
				activity.mPrintDialog = null;
			}
		}
		
		mediaWidth = (float) newAttributes.getMediaSize().getWidthMils() / milsPerInch;
		mediaHeight = (float) newAttributes.getMediaSize().getHeightMils() / milsPerInch;
		if(AppConfig.debugMode) Log.d("Lucy", "onLayout, mMediaWidth = " + mediaWidth + ", mMediaHeight = " + mediaHeight);
		
		// The old document is closed only when no write is using it.
		if (null != pdfDocument && !writing) {
			pdfDocument.close();
		}
		attributes = newAttributes;
		pdfDocument = new PrintedPdfDocument(activity.mContext, newAttributes);
		pageWidth = pdfDocument.getPageWidth();
		pageHeight = pdfDocument.getPageHeight();
		if(AppConfig.debugMode) Log.d("Lucy", "onLayout, mPageWidth = " + pageWidth + ", mPageHeight = " + pageHeight);
		
		// Page units per inch times 0.5 inch. A 612-point page 8.5 inches wide gives 72 per inch,
		// so marginX is 36 and printableWidth 540.
		marginX = marginRatio * pageWidth / mediaWidth;
		marginY = marginRatio * pageHeight / mediaHeight;
		printableWidth = (int)(pageWidth - marginX * 2);
		printableHeight = (int) (pageHeight - marginY * 2);
		if (AppConfig.debugMode) Log.d("Lucy", "onLayout, mBmpWidthInOnePage = " + printableWidth + ", mBmpHeightInOnePage = " + printableHeight);

		// With 540 by 720 printable, validWidth is 540; a picture 1080 wide gets scale 0.5, and a
		// narrower picture keeps scale 1.
		int validWidth = printableWidth > printableHeight ? printableHeight : printableWidth;
		scale = 1;
		if (activity.mPicture.getWidth() > validWidth){
			// downscale the image
			scale = validWidth / (float)activity.mPicture.getWidth();
		}

		// The scaled height is split into page-high strips: 3000 tall at scale 0.5 is 1500, and
		// 1500/720 rounds up to 3 pages. A zero-height picture gives 0, so layout fails.
		pageCount = (int) Math.ceil((double)(activity.mPicture.getHeight() * scale) / printableHeight);

		if (pageCount > 0) {
			PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
			.setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO).setPageCount(pageCount).build();
			callback.onLayoutFinished(info, true);
		} else {
			callback.onLayoutFailed("Page count calculation failed.");
		}
	}

	@Override
	public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
		// Without a picture the write fails at once and no task is started.
		if (activity.mPicture == null) {
			Log.d("Lucy", "onWrite, mPicture is NULL");
			callback.onWriteFailed(null);
			return;
		}
		PdfWriteTask task = new PdfWriteTask(this, pageRanges, destination, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		closeDocument();
	}

	/**
	 * Shared with PdfWriteTask, which sets it once its pages are drawn and clears it when it
	 * reports its result.
	 */
	boolean writing = false;
	/**
	 * Both ends of a range are inclusive, and page numbers are zero-based.
	 */
	final boolean isPageInRange(PageRange[] pageRanges, int page) {
		for (int i = 0, len = pageRanges.length; i < len; i++){
			if (pageRanges[i].getStart() <= page && pageRanges[i].getEnd() >= page)
				return true;
		}

		return false;
	}

	// Draw the part of the image that falls on page i.
	final void drawPage(int i) {
		// On the last page only the remainder is clipped: at 1500 scaled height, page 2 has 1500 -
		// 720*2 = 60 units left.
		PdfDocument.Page page = pdfDocument.startPage(i);
		
		
		// the height of drawable part.
		int drawHeightIndeed = printableHeight;
		//the rest height of image to be drawn 
		float drawRestHeight = activity.mPicture.getHeight() * scale - printableHeight * i;
		//the height will be clipped
		int clipHeight = drawRestHeight < printableHeight ? (int) drawRestHeight : drawHeightIndeed;

		Canvas canvas = page.getCanvas();
		Matrix matrix = new Matrix();
		matrix.preScale(scale, scale);
		// The translation is given in picture units, before scaling. It shifts the picture up by i
		// page heights and across by the margins, so the strip starts at the margin corner.
		matrix.preTranslate(marginX/scale, -(printableHeight*i/scale) + marginY/scale);

		
		
		// The clip is set in page coordinates before the matrix, limiting drawing to the
		// margin-bounded strip.
		canvas.clipRect( new Rect((int) marginX, (int) marginY, (int)(marginX + activity.mPicture.getWidth() * scale),(int)(clipHeight + marginY)) );

		canvas.setMatrix(matrix);
		canvas.drawPicture(activity.mPicture);

		pdfDocument.finishPage(page);
	}
	
	/**
	 * While a write is running, the close is put off and retried every 500 ms until writing is
	 * false.
	 */
	final void closeDocument(){
		if (!writing){
			if (null != pdfDocument){
				pdfDocument.close();
				pdfDocument = null;
			}
		}else{
			activity.mHandler.postDelayed(
					new CloseDocumentRunnable(this), 500);
		}
	}
 
}
