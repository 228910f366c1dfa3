/*
 * On any click, saves the collage editor's edits, passing true for both arguments.
 */
package com.htc.lucy.editor;

import android.view.View;

class EditorClickListener implements View.OnClickListener {
	final CollageEditLayout editor;

	EditorClickListener(final CollageEditLayout _layout) {
		editor = _layout;
	}

	@Override
	public void onClick(View v) {
		editor.saveEdits(true, true);
	}
}
