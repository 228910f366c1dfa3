/*
 * Handles a result for a FilePrepareListener: any status but OK aborts the service task with the
 * result's error, which may be null; OK starts PreprocessRetryTask2 on a new thread.
 */
package com.htc.lucy.publisher;

import android.util.Log;

class PreprocessListener implements PrepareResultListener {
	final FilePrepareListener owner;

	PreprocessListener(FilePrepareListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onResult(PreprocessResult result) {
		if (result.status != PreprocessStatus.OK) {
			Log.e("PublishService", "Run preprocess fail, resign permission fail");
			if (result.error != null) {
				result.error.printStackTrace();
			}
			this.owner.service.abortTask(result.error);

		} else {
			// run the preprocess again on a worker thread
			Thread thread = new Thread(new PreprocessRetryTask2(this));
			thread.start();
		}
	}
}
