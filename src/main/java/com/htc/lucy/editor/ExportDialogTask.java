/*
 * Runs on the UI thread after PreExportHtmlTask has gathered the note's title and content height,
 * and sets up an HTML export. It lays a bitmap of the editor over the editor, locks the screen
 * orientation, builds an HtmlExporter in a new export directory and shows a cancelable progress
 * dialog. It then starts the export on a separate thread. The dismiss listener undoes the cover
 * and the orientation lock, and the cancel listener stops the exporter.
 */
package com.htc.lucy.editor;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.exporter.HtmlExporter;
import com.htc.lucy.util.NoteUtils;

class ExportDialogTask implements Runnable {
	final PreExportHtmlTask owner;
	final int contentHeight;
	final String title;
	ExportDialogTask( PreExportHtmlTask owner, int contentHeight, String title) {
		this.owner = owner;
		this.contentHeight = contentHeight;
		this.title = title;
	}
    @Override
    public void run() {
        // This task arrives after a hop from a worker thread, so the activity may already be
        // finishing; in that case no views or dialogs are built.
        if (owner.activity.isFinishing()) {
            return;
        }

        // prepare cover
        owner.activity.mEditorView.setDrawingCacheEnabled(true);
        final Bitmap cover = owner.activity.mEditorView.getDrawingCache();
        // The current orientation request is saved so ExportDismissListener can restore it. The
        // lock follows mIsPortrait but still allows sensor flips within that orientation.
        final int origOrientation = owner.activity.getRequestedOrientation();
        owner.activity.setRequestedOrientation(owner.activity.mIsPortrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        final ImageView coverView = new ImageView(owner.activity);
        coverView.setImageBitmap(cover);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        owner.activity.mEditorParent.addView(coverView, lp);

        owner.activity.mBase.getCurrentNote();
        owner.activity.mExportWorkspace = ResourceManager.createExportDir(owner.activity);
        final HtmlExporter htmlExporter = new HtmlExporter(owner.activity, owner.activity.mEditorView,
                owner.activity.mExportWorkspace, NoteUtils.getDisplaySize(owner.activity), contentHeight,  
                owner.activity.mHelper.document,
                owner.activity.mBase.getCurrentNote().getBaseDir(),
               title,
               owner.activity.mExportTargetTitle,
               owner.activity.mBase.getCurrentNote().getId(),
               false);

        // prepare dialog
        owner.activity.mExportProgressDialpg = owner.activity.buildExportProgressDialog(0);

        // Both listeners keep this task so they can reach the activity; the dismiss listener also
        // gets the cover view and the saved orientation so it can undo them.
        owner.activity.mExportProgressDialpg.setOnDismissListener(new ExportDismissListener(this,coverView,origOrientation));
        owner.activity.mExportProgressDialpg.setOnCancelListener(new ExportCancelListener2(this, htmlExporter));
        owner.activity.mExportProgressDialpg.setCancelable(true);
        owner.activity.mExportProgressDialpg.show();

        // trigger exporting
        final Picture captured = owner.activity.mEditorView.capturePicture();
        // The Picture is captured on the UI thread and handed, with the exporter, to
        // PreExportHtmlRunnable, which runs on the new thread.
        Thread thread = new Thread(new PreExportHtmlRunnable(this, captured, htmlExporter)); 
        thread.start();
    }
};
