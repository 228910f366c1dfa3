/*
 * Runs when collage editing ends, unless the activity is finishing. It restarts document
 * presentation, returns the action bar to normal mode and removes the collage editor. It hides
 * both style bars and the operation bar, then shows the main editor again. The pen view is
 * reactivated if the last selected view was draw or write. A RestoreEditorViewRunnable is posted
 * 100 ms later to clear stick-to-top.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lucy.R;

class CollageFinishCallback implements EnabledListener {
	final CollageUiRunnable parent;

	CollageFinishCallback(final CollageUiRunnable _parent) {
		parent = _parent;
	}

	@Override
	public void onEnabledChanged(boolean bRemove) {
		if (!parent.setup.activity.isFinishing()) {
			parent.setup.activity.mHelper.document
					.startPresent();
			parent.setup.activity
					.setActionBarState(EditorMode.NORMAL);
			// The footer is shown again only when bRemove is true; otherwise its visibility is
			// left as it was.
			if (bRemove) {
				parent.setup.footerView.setVisibility(View.VISIBLE);
			}
			parent.setup.activity.mEditorParent
					.removeView(parent.setup.collageEditor);
			parent.setup.styleBar.setVisibility(View.GONE);
			parent.setup.activity.mCollageStyleBar
					.setVisibility(View.GONE);
			parent.setup.activity.setEditorViewActivate(true);
			final HtcFooter op = (HtcFooter) parent.setup.activity
					.findViewById(R.id.landing_operationbar);
			op.setVisibility(View.GONE);

			parent.setup.editorParent.setVisibility(View.VISIBLE);
			if (parent.setup.activity.mIsShowFooterDivider) {
				parent.setup.dividerView.setVisibility(View.VISIBLE);
			}
			if (parent.setup.activity.mLastView != null) {
				if (parent.setup.activity.mLastView.getId() == R.id.landing_draw) {
					parent.setup.activity.mPenView.setActivate(true);
				} else if (parent.setup.activity.mLastView.getId() == R.id.landing_write) {
					parent.setup.activity.mPenView.setActivate(true);
				}
			}
			parent.setup.activity.mEditorView.postDelayed(new RestoreEditorViewRunnable(this), 100);
		}
	}
}
