/*
 * Handles editor events for the landing activity. When content loads after a failure, it deletes a
 * note still being created and returns to browsing. When content loads successfully, it shows the
 * editor, starts presenting and runs any pending picker action. When the template is ready, it
 * restores the saved scroll and cursor and marks the document loaded. Scale changes start a
 * background cursor lookup and resize the parent, which chains into ScreenRotationCallback; all
 * shared state lives on the activity.
 */
package com.htc.lucy.editor;

import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.R;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.NoteUtils;

class DocLoadCallback implements EditorCallback {

	/**
	 * True when assertions are off for the activity's class, so the null check in onScaleChanged
	 * is skipped.
	 */
	private static final boolean assertionsOff = !LandingActivity.class.desiredAssertionStatus();

	final LandingActivity activity;

	DocLoadCallback(LandingActivity activity) {
		this.activity = activity;
	}

	private void restoreScrollPosition() {
		if (activity.mBase.getCurrentNote() != null) {
			String pos = activity.mBase.getCurrentNote().getLastCursorPosition();
			if (TextUtils.isEmpty(pos)) {
				return;
			}
			// the fourth "@"-separated field holds the vertical offset
			int scrollY = Integer.parseInt(pos.split("@")[3]) - 700;
			// The saved string needs at least four fields, with a number in the fourth. After
			// subtracting 700 and clamping, a stored 1000 scrolls to 300 and a stored 500 scrolls
			// to 0.
			if (scrollY < 0) scrollY = 0;
			activity.mEditorView.scrollTo(0, scrollY);
			// The rough scroll is done here, and SelectionScrollTask places the exact cursor 350
			// ms later on its own thread.
			new Thread(new SelectionScrollTask(this, pos)).start();
		}
	}

	@Override
	public void onScaleChanged(float x, float y) {
		if (!assertionsOff && activity.mEditorView == null) {
			throw new AssertionError();
		}
		new Thread(new CursorOffsetTask(this)).start();
		// Scroll-to is enabled for the resize. The previous value travels through
		// ScreenRotationCallback to RotationEndCallback, which restores it.
		boolean oldActive = activity.mEditorView.setDisableScrollTo(false);
		activity.mEditorParent.sizeChange(x, y, new ScreenRotationCallback(this, oldActive));
		if (activity.mCollageEditor != null && activity.mCollageEditor.isEditable()) {
			activity.mCollageEditor.startAsyncGenerate(activity.mEditorView.getCurrentScale(), activity.mEditorView.getScrollY());
		}
	}

	@Override
	public void onContentLoaded(String errorCode) {
		Log.i("Performance", "[LandingActivity] mDocCallback.onLoad start (" + (System.currentTimeMillis() - activity.mProfilingStart) + "ms)");
		if (activity.isFinishing()) {
			Log.w("Lucy", "onLoad after ondestroy");
			return;
		}

		// The code must be non-null, and an empty one means success. On failure, a note still
		// being created is deleted and both new-note flags are cleared before browsing resumes.
		if (!errorCode.isEmpty()) {
			activity.showToast(activity.getString(R.string.landing_load_fail));
			if (activity.mBase.getCurrentNote() != null && (activity.mIsNewingNote || activity.mIsNewAndLoadNote)) {
				activity.mIsNewingNote = false;
				activity.mIsNewAndLoadNote = false;
				activity.mBase.deleteCurrentNote();
			}
			activity.startBrowsingPageIntent();
			Log.i("Performance", "[LandingActivity] mDocCallback.onLoad end (" + (System.currentTimeMillis() - activity.mProfilingStart) + "ms)");
			return;
		}

		if (activity.mUIReady) activity.setBackground();

		activity.mIsNewAndLoadNote = false;

		if(activity.mIsNewingNote || activity._isFromTemplatePicker){
			activity.mTitleView.callOnClick();
			activity.mIsNewingNote = false;
			activity._isFromTemplatePicker = false;
		}
		else{
			activity.mHandler.postDelayed(activity.mClearWebViewTexture, 200L);
		}

		activity.mEditorView.clearView();
		// A reused editor stays transparent until ShowEditorTask sets alpha back to 1 after 700
		// ms.
		if (activity.mReuseEditor) {
			activity.mEditorView.setAlpha(0.0f);
			activity.mHandler.postDelayed(new ShowEditorTask(this), 700L);
		} else {
			activity.mEditorView.setAlpha(1.0f);
		}

		activity.mBase.setLoaded(true);

		activity.mHandler.postDelayed(new InvalidateEditorTask(this), 700L);
		activity.mHelper.document.startPresent();

		// A non-zero mConfigChangeInPicker picks a follow-up: 2 adds a note, 3 opens the template
		// page, and other values do nothing. The value is then reset to 0 and saved to
		// preferences.
		int configChange = activity.mConfigChangeInPicker;
		if(configChange != 0){
			if(configChange == 2){
				activity.addNewNote();
			}
			else if(configChange == 3){
				try {
					activity.mIsWaitingForResult = true;
					if (activity.mHelper.document.isEmpty() && !activity.mHelper.document.isModified())
						activity.goTemplatePage(null, false);
					else activity.goTemplatePage("BlankTemplate", true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			activity.mConfigChangeInPicker = 0;
			LucyPreferences.setStringResChange(activity.mContext,activity.mConfigChangeInPicker);
		}
		activity.mHelper.initTemplateProps(true);
		Log.i("Performance", "[LandingActivity] mDocCallback.onLoad end (" + (System.currentTimeMillis() - activity.mProfilingStart) + "ms)");
	}

	@Override
	public void onTemplateReady() {
		activity.updateToolbarForAudio();

		restoreScrollPosition();

		WebViewScripts.setSelectionColor(activity.mEditorView,
				NoteUtils.getThemeColorPrimary(activity),
				0.5f);
		WebViewScripts.installPasteHook(activity.mEditorView);

		// Set before onLoadUIFinish so that call already sees the document as loaded.
		activity.mIsDocLoaded = true;
		activity.onLoadUIFinish();
	}

	@Override
	public void onPlaybackStarted() {
	}

	@Override
	public void onPlaybackStopped() {
	}

}
