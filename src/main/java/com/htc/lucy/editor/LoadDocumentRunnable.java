/*
 * Switches the editor to the template at a list index and reports the outcome to an optional
 * SaveResultListener. It rebinds the editor parent, the camera view and a fresh FlattenManager to
 * the helper's document. It then hides the editor, starts updateDocument with mDocCallback, and
 * stamps the note with the template name.
 */
package com.htc.lucy.editor;

import com.htc.lucy.template.TemplateItem;

class LoadDocumentRunnable implements Runnable {
    final LandingActivity activity;
    final int index;
    final SaveResultListener callback;
    
    LoadDocumentRunnable(
    		final LandingActivity activity,
    		final int index,
    		final SaveResultListener callback
    		) {
        this.activity = activity;
        this.index = index;
        this.callback = callback;
    }

    public void run() {
        if ((activity.mBase == null) || (activity.mEditorParent == null) || (activity.mHelper == null)
                || (activity.isFinishing())) {
            // Returns without calling the callback, so a caller waiting on onResult hears nothing
            // in these cases.
            return;
        }
        
        // refresh components
        activity.mEditorParent.setDocument(activity.mHelper.document);
        if (activity.mCameraView != null) {
            activity.mCameraView.setDocument(
                    activity.mHelper.document,
                    activity.mBase.getCurrentNote());
        }
        activity.mLayerMgr = new FlattenManager(activity.mBase.getCurrentNote(), activity.mHelper);
        activity.mLayerMgr.setListener(activity.mLayerCallback);
        // index refers to the unfiltered "*" list; an index outside that list makes get throw.
        TemplateItem t = (TemplateItem) activity.mTemplateMgr.filterTemplates("*").get(index);
        activity.mIsDocLoaded = false;
        if (activity.mEditorView != null) {
            activity.mEditorView.setAlpha(0.0f);
        }
        activity.mHelper.updateDocument(t.getUrl(), t.getName(), null, activity.mDocCallback);
        activity.mCurTemplate = t.getName();
        activity.setBackground();
        // A missing note after the update starts yields false and skips the template stamp, the
        // picture listener and the title keyboard.
        if ((activity.mBase == null) || (activity.mBase.getCurrentNote() == null)) {
            if (null != callback) {
                callback.onResult(false);
            }
            return;
        }
        activity.mBase.getCurrentNote().setTemplate(t.getName());
        if (activity.mEditorView != null) {
            activity.mEditorView.setPictureListener(new EditorPictureListener(this));
        }
        if (activity.mTitleView != null) {
            activity.setKeyboardVisible(activity.mTitleView, true);
        }
        
        if (null != callback) {
            callback.onResult(true);
        }

    }
};
