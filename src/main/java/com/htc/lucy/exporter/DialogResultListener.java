/*
 * Reacts to a dialog result. A result of 0 or 1 applies theme setting 4 to the activity and then
 * restarts its share. Any other result is ignored.
 */
package com.htc.lucy.exporter;

import com.htc.lib1.cc.theme.OnDialogResultListener;
import com.htc.lib1.cc.theme.ThemeColorResolver;

class DialogResultListener implements OnDialogResultListener {
	DialogResultListener(NoteExporterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialogResult(int result) {
		if (result == 1 || result == 0) {
			ThemeColorResolver.updateTheme(activity, 4);
			activity.restartShare();
		}
	}

	final NoteExporterActivity activity;
}
