/*
 * Collects one or more notes as images or text and hands them to an app the user picks.
 * startExport resets the per-run lists. On the first run only, it also registers resultReceiver
 * for the exporter's OK and cancel broadcasts and starts NoteExporterActivity. onShareClick stores
 * the chosen package and activity, shows a progress dialog and calls continueExport, which loads
 * one page per call through noteRenderer. Once the index passes the last page, continueExport
 * builds an image or text share intent. The intent is sent at once unless autoShare is set, in
 * which case resumeShare sends it later.
 */
package com.htc.lucy.exporter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Picture;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.htc.lib1.cc.app.ProgressDialog;
import com.htc.lib1.cc.widget.PopupDialog;
import com.htc.lucy.R;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NotePreviewRenderer;
import com.htc.lucy.util.NoteUtils;
import com.htc.doc.layoutEngine.paging.PictureRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoteShareController {
    private final String logTag = "EXPORT";
    /**
     * textParts, imageFiles and pageBreaks are all cleared at the start of every run by
     * launchExporter.
     */
    private final List<String> textParts;
    ProgressDialog progressDialog;
    final Context context;
    final List<File> imageFiles;

    public boolean autoShare;
    /**
     * Holds one entry per page: the index of the last image that existed before that page began.
     * sendHtmlMail adds a gap after those images.
     */
    final private List<Integer> pageBreaks;
    /**
     * Together with shareLaunched, this decides whether resumeShare still has to send the built
     * intent.
     */
    boolean pendingShare;
    private boolean shareLaunched;
    private PopupDialog dialog;
    Intent shareIntent = null;
    boolean htmlMode;
    private String packageName;
    private String activityName;
    /**
     * longSide and shortSide are the display's larger and smaller dimensions, whatever the
     * orientation.
     */
    final int longSide;
    private final int shortSide;
    /* Tracks as to whether we need to launch (true) or re-use (false)
     * the note exporter to show the activity->selection*/
    boolean needsLaunch = true;
    /**
     * Holds the ids passed to loadNoteById; currentIndex is the next position to load.
     */
    private int[] pageIndices = null;
    private int currentIndex = -1;
    final NotePreviewRenderer noteRenderer;
    File exportDir = null;
    private final String newline = "\n";

    private boolean isMailApp() {
        return packageName.equals("com.htc.android.mail");
    }

    private boolean isMmsApp() {
        return packageName.equals("com.htc.sense.mms");
    }

    ShareCancelListener callback;

    public void setCallback(ShareCancelListener callback) {
        this.callback = callback;
    }

    ExportListener2 completionListener = null;

    public void setCompletionListener(ExportListener2 listener) {
        this.completionListener = listener;
    }

    public NoteShareController(Context context, LucyDBManager dbManager) {
        super();
        this.imageFiles = new ArrayList<File>();
        this.textParts = new ArrayList<String>();
        this.context = context;
        this.pageBreaks = new ArrayList<Integer>();
        this.noteRenderer = new NotePreviewRenderer(context, dbManager);
        // The context must be an Activity, or this cast throws ClassCastException.
        Point displaySize = NoteUtils.getDisplaySize((Activity)context);
        // For example, a 1920x1080 display gives shortSide 1080 and longSide 1920 in either
        // orientation.
        if (displaySize.x > displaySize.y) {
            this.shortSide = displaySize.y;
            this.longSide = displaySize.x;
        } else {
            this.shortSide = displaySize.x;
            this.longSide = displaySize.y;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void attachContainer(ViewGroup container) {
        this.noteRenderer.setContainer(container);
    }

    public void beginRendering() {
        this.noteRenderer.destroyWebView(true);
    }

    void captureText(int extraFlags) {
        try {
            String s = this.noteRenderer.getDocument().stringify();
            String title = this.noteRenderer.getNote().getTitle();
            title = title == null ? "" : title;
            // Each part is the line "Note: <title>" followed by the document text.
            String str = String.format("Note: %s\n%s\n", title, s);
            textParts.add(str);
            Logger2.logVerbose(logTag, "capture the text: " + str);
        } catch (Exception ex) {
            Logger2.logError(logTag, "Fail to capture the text for sharing");
            ex.printStackTrace();
        }
    }
    
    /**
     * Drops every surrogate char, paired or not, so characters outside the Basic Multilingual
     * Plane vanish entirely. For example, a, an emoji, b becomes ab. s must not be null.
     */
    public static String removeSurrogates(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isHighSurrogate(c))
                continue;
            if (Character.isLowSurrogate(c))
                continue;
            sb.append(c);
        }
        return sb.toString();
    }

    void renderPicture(final Picture source,
            final int extraFlags, int note) {
        // The height is scaled to the short-side width. For example, note 3000 with source width
        // 1080 and shortSide 720 gives 2000.
        int targetHeight = (int) (note * (this.shortSide * 1.0 / source.getWidth()));
        PictureRenderer pictureRenderer = new PictureRenderer();
        pictureRenderer.setListener(new PageSaver(this, targetHeight, extraFlags));
        pictureRenderer.setDecorator(new PageDrawer(this));
        // Pages are rendered with the short side as width and twice the long side as page height.
        pictureRenderer.render(source, this.shortSide, this.longSide * 2, note);
    }

    private void sendHtmlMail(ArrayList<Uri> imageFiles) {
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("<html>\n<head>\n");
        bodyBuilder.append("</head><body>\n");
        bodyBuilder.append("<br><br>");
        for (int n = 0; n < imageFiles.size(); n++) {
            bodyBuilder.append(String.format("<img width=\"360\" src=\"%s\" style=\"vertical-align:bottom;\"><br />", imageFiles.get(n).toString()));
            // The first page records -1, which no n matches, so gaps appear only between pages.
            if (this.pageBreaks.contains(n)) {
                bodyBuilder.append("<br /><br />");
            }
        }
        bodyBuilder.append("\n</body>\n</html>\n");
        String temp = bodyBuilder.toString();
        File cacheDir = this.context.getExternalCacheDir();
        // Nothing is written or sent when the external cache dir is unavailable, although the body
        // file itself goes to the export dir.
        if (cacheDir == null) {
            Logger2.logError("Lucy", "shareViaHtcMail cacheDir == null");
        } else {
            String exportDir = ResourceManager.getExportDir();
            File bodyFile = new File(exportDir, "mailBody.html");
            try {
                FileOutputStream stream = new FileOutputStream(bodyFile);
                try {
                    // getBytes encodes with the platform default charset.
                    stream.write(temp.getBytes());
                } finally {
                    stream.close();
                }
                Intent mailIntent = new Intent("com.htc.android.mail.SEND_NOTE");
                mailIntent.putExtra("NOTES_CONT", "file://" + bodyFile.getAbsolutePath());
                String subject = this.context
                        .getString(R.string.share_mail_subject);
                // Only a single-page share adds the note title to the subject.
                if (pageIndices.length == 1) {
                    String title = noteRenderer.getNote().getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        subject += ": " + title;
                    }
                }
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // A failed launch is only logged.
                try {
                    this.context.startActivity(mailIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger2.logError(logTag, "start activity fail");
                }
            } catch (FileNotFoundException ex) {
                Logger2.logError("Lucy", "Failed to write temp html to cache folder");
            } catch (IOException ex) {
                Logger2.logError("Lucy", "Failed to write temp html to cache folder");
            }
        }
    }

    public void launchShare() {
        // Every target except the MMS package gets the default subject.
        if (!isMmsApp()) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.context
                    .getString(R.string.share_mail_subject));
        }
        // HTML mail to the mail package skips the explicit component. It reads the image URIs that
        // continueExport already put in EXTRA_STREAM.
        if (this.htmlMode && this.isMailApp()) {
            ArrayList<Uri> imageFiles = shareIntent
                    .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            sendHtmlMail(imageFiles);
        } else {
            shareIntent.setClassName(packageName, this.activityName);
            try {
                this.context.startActivity(shareIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger2.logError(logTag, "start activity fail");
            }
        }
        // shareLaunched is set even when startActivity failed, so resumeShare will not retry.
        shareLaunched = true;
    }

    public void resumeShare() {
        // Only a share that was built but not yet sent, as when autoShare held it back, is
        // launched here.
        if (pendingShare && !shareLaunched && shareIntent != null) {
            launchShare();
            pendingShare = false;
        }
    }

    ShareResultReceiver resultReceiver = new ExportResultReceiver(this);

    final void continueExport() {
        // Once cancelled, no further page is loaded and no intent is built.
        if (this.cancelled == true) {
            return;
        }
        // For example, with pages {5, 8}, calls at currentIndex 0 and 1 load notes 5 and 8. The
        // third call, at index 2, builds the intent.
        if (this.currentIndex >= this.pageIndices.length) {
            if (completionListener != null)
                completionListener.onExportFinished();
            if (this.htmlMode) {
                this.shareIntent = NoteUtils.createShareImagesIntent();
                // One package takes a media-scan route and returns early. On that path the launch,
                // the dialog dismissal and pendingShare below are all skipped.
                if (packageName.equals("com.facebook.katana")) {
                    new MediaScanClient(this, this.context, imageFiles,
                            new ShareResultHandler(this));
                    return;
                } else {
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    for (File imageFile : imageFiles) {
                        // Files are exposed as content URIs through the app's FileProvider
                        // authority, and the intent carries read and write grants.
                        uris.add(FileProvider.getUriForFile(this.context,
                                "com.htc.lucy.fileprovider", imageFile));
                    }
                    shareIntent
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                            uris);
                }
            } else {
                this.shareIntent = NoteUtils.createShareTextIntent();
                StringBuilder builder = new StringBuilder();
                for (String s : textParts) {
                    // Each part already ends in a newline, so this leaves a blank line between
                    // notes.
                    builder.append(s).append("\n");
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            }
            if (!autoShare) {
                this.launchShare();
            }
            this.progressDialog.dismiss();
            // pendingShare is set even after a launch. shareLaunched then keeps resumeShare from
            // sending twice.
            pendingShare = true;
        } else {
            int page = this.pageIndices[this.currentIndex];
            int extra = this.currentIndex;
            this.currentIndex++;
            // This is recorded before the page renders, so it is the last image index of the
            // previous page, or -1 for the first page.
            this.pageBreaks.add(this.imageFiles.size() - 1);
            noteRenderer
                    .setListener(new PictureHandler(this, extra));
            // After the first page, later startExport calls skip registering the receiver and
            // starting NoteExporterActivity.
            needsLaunch = false;
            noteRenderer.loadNoteById(page);
        }
    }

    public void startExport(boolean exportImage, int[] pages, File targetDir) {
        launchExporter(exportImage, pages, targetDir, 0, 0);
    }

    private void launchExporter(boolean exportImage, int[] pages, File targetDir, int width, int height) {
        this.exportDir = targetDir;
        this.pageIndices = pages;
        this.currentIndex = 0;
        // progressDialog, packageName and activityName are cleared here. onShareClick sets them
        // again before it calls continueExport.
        this.progressDialog = null;
        this.activityName = null;
        this.packageName = null;
        this.pageBreaks.clear();
        this.imageFiles.clear();
        this.textParts.clear();

        if (needsLaunch) {
            // set broadcast while note is exporting
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.htc.intent.action.lucy_ACTION_BACKTO_NOTE_EXPORTER_OK");
            filter.addAction("com.htc.intent.action.lucy_ACTION_BACKTO_NOTE_EXPORTER_CANCEL");
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(resultReceiver, filter);
            // start activitiy for note export/share
            Intent retIntent = new Intent();
            retIntent.setClass(context, NoteExporterActivity.class);
            Bundle bundle = new Bundle();
            // 41 asks NoteExporterActivity for an image share chooser, 42 for a text one.
            bundle.putInt("HTC_SHARE_TYPE", exportImage ? 41
                    : 42);
            // The tag is the receiver's creation time. The receiver is built once per controller,
            // so every run sends the same tag.
            bundle.putLong("NOTE_SHARE_VIA_TIME_TAG", resultReceiver.getStartTime());
            retIntent.putExtras(bundle);
            this.context.startActivity(retIntent);
        }
    }

    /**
     * Stops listening for the exporter's replies and drops the preview WebView.
     */
    public void release() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
        noteRenderer.destroyWebView(true);
    }

    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
    }

    boolean cancelled = false;

    void onShareClick(String packageName, String className, boolean asHtml) {
        // Empty names are only logged; the export still proceeds with them.
        if (TextUtils.isEmpty(packageName)
                || TextUtils.isEmpty(className)) {
            Logger2.logError("Lucy",
                    "onShareClick: pkgName or className is empty");
        }
        htmlMode = asHtml;

        this.packageName = packageName;
        this.activityName = className;

        // Clearing cancelled lets a new share run after an earlier cancel.
        cancelled = false;
        String title = context.getString(R.string.share_progress_title);
        String message = context.getString(R.string.progress_wait_msg);
        progressDialog = new ProgressDialog(context);
        // A single note uses the spinner style. Several notes use the horizontal style with max set
        // to the note count.
        if (pageIndices.length == 0x01) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(pageIndices.length);
            progressDialog.setProgress(0);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
        // The dialog can be cancelled with back but not by touching outside it, and CancelListener
        // handles that cancel.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new CancelListener(this));
        shareLaunched = false;
        pendingShare = false;
        this.continueExport();
    }
}
