/*
 * Opens the template page in one of two ways. An empty, untitled and unmodified document goes with
 * no template and a clear dirty flag. Anything else goes with BlankTemplate and
 * _isTemplateChangedDirty set.
 */
package com.htc.lucy.editor;

class TemplateCheckRunnable implements Runnable {
    final LandingActivity activity;

    TemplateCheckRunnable(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Set before branching, so it stays true even if a later call throws; exceptions are
            // only printed.
            activity.mIsWaitingForResult = true;
            if (activity.mHelper.document.isEmpty() && activity.checkIsTitleEmpty() && activity.mHelper.document.isModified()== false) {
                activity._isTemplateChangedDirty = false;
                activity.goTemplatePage(null, false);
            }
            else{
                activity._isTemplateChangedDirty = true;
                activity.goTemplatePage("BlankTemplate", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
