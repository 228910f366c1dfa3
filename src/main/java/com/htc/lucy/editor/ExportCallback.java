/*
 * Progress listener for an export. Each event is passed to the UI thread as a runnable, which
 * reads back the scroll state, exporter, title and progress dialog stored here. Once the activity
 * is finishing, a progress report cancels the exporter, and finish and error events are dropped.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lib1.cc.app.ProgressDialog;
import com.htc.lucy.exporter.Exporter;
import com.htc.lucy.exporter.ExportItem;
import com.htc.lucy.exporter.ProgressListener;
import com.htc.lucy.util.AppConfig;

import java.util.List;

class ExportCallback implements ProgressListener {
	final LandingActivity activity;
	final boolean fromTop;
	final int scrollY;
	final Exporter exporter;
	final String title;
	final ProgressDialog progressDialog;

	ExportCallback(final LandingActivity _activity,
			final boolean _fromTop, final int _scrollY, final Exporter _exporter,
			final String _title, final ProgressDialog _progressDialog) {
		activity = _activity;
		fromTop = _fromTop;
		scrollY = _scrollY;
		exporter = _exporter;
		title = _title;
		progressDialog = _progressDialog;
	}

	@Override
	public void onProgress(final int value) {
		// This check runs on every progress update, so a closing activity stops the export at its
		// next report.
		if (activity.isFinishing()) {
			exporter.cancel();
			return;
		}
		activity.runOnUiThread(new ExportProgressRunnable(this, value));
	}

	@Override
	public void onFinished(final List<ExportItem> pages,
			final int uploadItemsCount) {
		if (AppConfig.debugMode) {
			Log.i("Lucy", pages.toString());
		}
		if (!activity.isFinishing()) {
			activity.runOnUiThread(new ShowExportedPagesRunnable(this, pages,
							uploadItemsCount));
		}
	}

	@Override
	public void onError(final Exception e) {
		if (!activity.isFinishing()) {
			activity.runOnUiThread(new ShowExportErrorRunnable(this));
		}
	}
}
