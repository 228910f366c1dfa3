/*
 * Swaps the editor document to a chosen template, then records the template name on the current
 * note and in mCurTemplate. When a note is available it posts ApplyTemplateDoneRunnable 200 ms
 * later on mHandler. When mBase or the current note is null, it finishes the activity on the UI
 * thread instead.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.datamodel.Note;
import com.htc.lucy.template.TemplateItem;

import java.net.MalformedURLException;
import java.net.URL;

class ApplyTemplateRunnable implements Runnable {
    final LandingActivity activity;
    final TemplateItem template;
	ApplyTemplateRunnable(
			final LandingActivity activity,
			final TemplateItem template) {
    	this.activity = activity;
    	this.template = template;
    }
    public void run() {
        try {
            // Any exception here, including a malformed template URL, is only printed, so the note
            // is still marked with the template afterwards.
            activity.mHelper.document.changeTemplate(new URL(template.getUrl()), template.getName());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activity.mBase == null) {
            Log.e("Lucy", "finish AP when extreme case mBase = null");
            activity.runOnUiThread(new FinishFallbackRunnable(this));
        } else {
            final Note note = activity.mBase.getCurrentNote();
            if (note != null) {
                note.setTemplate(template.getName());
                activity.mCurTemplate = template.getName();
                activity.mHandler.postDelayed(new ApplyTemplateDoneRunnable(this), 200);
            } else {
                Log.e("Lucy", "finish AP when extreme case currentNote = null");
                activity.runOnUiThread(new FinishRunnable2(this));
            }

        }

    }
}
