/*
 * Receives the auth result that ExportShareTask requested for the non-Drive path. It stores the
 * result in slot 0 of the shared results array, dismisses the task's progress dialog and opens the
 * share screen with that result.
 */
package com.htc.lucy.editor;

import com.htc.lucy.publisher.AuthResult;
import com.htc.lucy.publisher.PreprocessResult;
import com.htc.lucy.publisher.ResultCallback;

class CloudPublishCallback implements ResultCallback {
	final ExportShareTask owner;
	final PreprocessResult[] results;
	CloudPublishCallback(ExportShareTask owner, PreprocessResult[] results) {
		this.owner = owner;
		this.results = results;
	}
	@Override
    public void onResult(AuthResult result) {
        results[0] = result;
        owner.activity.dismissProgressDialog(owner.progressDialog);
        owner.activity.gotoShareActivity( owner.accountName,  owner.shareData,  owner.height,  results[0], owner. exporter);
    }
}
