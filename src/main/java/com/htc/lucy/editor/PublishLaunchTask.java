/*
 * Starts PublishMainActivity with everything needed to publish an exported note. That includes the
 * account, the optional auth state, the share data and the export metadata that PreExportHtmlTask
 * left on the activity, plus the content height and the exporter's format. It stops if the
 * activity is finishing or the exporter was cancelled. The metadata fields are reset before
 * launch, so each export hands them over only once.
 */
package com.htc.lucy.editor;

import android.content.Intent;

import com.htc.lucy.blog.PublishMainActivity;
import com.htc.lucy.exporter.Exporter;
import com.htc.lucy.publisher.AuthResult;
import com.htc.lucy.publisher.PreprocessResult;
import com.htc.lucy.setting.LucyPreferences;

import java.util.ArrayList;

class PublishLaunchTask implements Runnable {
	final LandingActivity activity;
	final Exporter exporter;
	final String  account;
	final PreprocessResult publishState;
	final ArrayList shareData;
	final int height;
	PublishLaunchTask(LandingActivity activity, Exporter exporter, String account, PreprocessResult publishState, ArrayList shareData, int height) {
		this.activity = activity;
		this.exporter = exporter;
		this.account = account;
		this.publishState = publishState;
		this.shareData = shareData;
		this.height = height;
	}
    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        if (exporter != null && exporter.isCancelled()) {
            return;
        }

        Intent i = new Intent();
        i.setClass(activity, PublishMainActivity.class);
        i.putExtra("export_account", account);

        if (publishState != null) {
            // Outside Drive mode, the state is read as an AuthResult to get its token; in Drive
            // mode only the status string is sent.
            if (!LucyPreferences.isUseGDrive(activity)) {
                i.putExtra("export_auth_token", ((AuthResult)publishState).authToken);
            }
            i.putExtra("export_ps_state", publishState.status.toString());
        }

        i.putParcelableArrayListExtra("export_data", shareData);
        i.putExtra("export_note_id", activity.mExportNoteId);
        i.putExtra("export_title", activity.mExportTargetTitle);
        i.putExtra("export_index", activity.mExportTargetIndex);
        i.putExtra("export_content_height", height);
        if (exporter != null) {
            i.putExtra("exporter_workspace", exporter.getFormat());
        }

        // The values are reset only after they have been copied into the intent.
        activity.mExportNoteId = -1;
        activity.mExportTargetTitle = "";
        activity.mExportTargetIndex = "";

        activity.startActivity(i);
    }
};
