/*
 * Activity without a layout of its own that dispatches export tasks to a service in the app's
 * package. Launched without a task id, it sends a bind-task intent built from the export data in
 * its own intent and finishes at once. Launched with a task id, it shows either a
 * cancel-or-continue dialog or an error dialog, and dismissing the error dialog asks the service
 * to clean the task and closes the activity. Font scale and theme changes close the activity
 * rather than re-laying it out, using the scales captured in onCreate and the flag set by
 * PublishActivityThemeObserver.
 */
package com.htc.lucy.blog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.htc.lucy.R;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.Logger2;

public class PublishActivity extends Activity
{
    static final String TAG = PublishActivity.class.getSimpleName();
    private int mTaskId = 0;
    /**
     * Scale after ConfigChangeHelper has adjusted it, checked in onResume; mConfigFontScale is the
     * raw system scale from before that adjustment, checked in onConfigurationChanged.
     */
    private float mHtcFontScale = 0f;
    private float mConfigFontScale = 0f;
    /**
     * Set by the theme observer whenever a change arrives; read and cleared in onResume.
     */
    boolean mIsThemeCahnged = false;
    com.htc.lib1.cc.theme.ThemeChangeObserver mThemeChangeObserver = new PublishActivityThemeObserver(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Order matters: the raw scale must be read before applyFontScale changes the
        // configuration, and the adjusted scale after it.
        mConfigFontScale = getResources().getConfiguration().fontScale;
        com.htc.config.util.ConfigChangeHelper.applyFontScale(this);
        mHtcFontScale = getResources().getConfiguration().fontScale;
        
        com.htc.lib1.cc.theme.ThemeColorResolver.applyTheme(this, 0);
        // The same observer is registered for modes 1 and 0, and onDestroy unregisters it for
        // both.
        com.htc.lib1.cc.theme.ThemeColorResolver.registerThemeChangeObserver(this, 1, mThemeChangeObserver);
        com.htc.lib1.cc.theme.ThemeColorResolver.registerThemeChangeObserver(this, 0, mThemeChangeObserver);
        
        // A missing extra defaults to 0, which is handled as a new task.
        mTaskId = getIntent().getIntExtra("taskId", 0);
        //taskId == 0: bind a new export task to the service
        //otherwise: ask the user about the running task or show its error
        if(mTaskId == 0)
        {
            callServiceBindTask();
            // Returning after finish keeps a new-task launch from reaching the dialogs below.
            finish();
            return;
        }
        
        // 0 means no error, so the user is asked whether to cancel; the one code checked next maps
        // to the cloud quota message, and every other non-zero code maps to the generic upload
        // failure.
        int errorNo = getIntent().getIntExtra("error", 0);
        if(errorNo == 0)
        {
            showCancelDialog();
        }
        else if(errorNo == 1073741825) 
        {
            showExportErrorDialog(R.string.export_exceed_cloud_quota);
        }
        else 
        {
            showExportErrorDialog(R.string.export_upload_files_failed);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // The new scale is compared with the raw scale from onCreate; any difference closes the
        // activity, while other changes only refresh the theme colours.
        if(getResources().getConfiguration().fontScale != mConfigFontScale )
        {
            Logger2.logError(TAG, "onConfigurationChanged, FontscaleChanged");
            this.finish();
        }
        else
        {
            com.htc.lib1.cc.theme.ThemeColorResolver.refreshTheme(this);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Closes the activity if the font scale drifted from the adjusted value or a theme change
        // was flagged; on a theme change the theme is reloaded and the flag cleared first.
        if (com.htc.config.util.ConfigChangeHelper.isFontScaleChanged(this, mHtcFontScale) || mIsThemeCahnged)
        {
            Logger2.logError(TAG, "onResume, large and extra large change");
            if(mIsThemeCahnged)
            {
                com.htc.lib1.cc.theme.ThemeColorResolver.reloadTheme(this, 4);
                mIsThemeCahnged = false;
            }
            finish();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        com.htc.lib1.cc.theme.ThemeColorResolver.unregisterThemeChangeObserver(1, mThemeChangeObserver);
        com.htc.lib1.cc.theme.ThemeColorResolver.unregisterThemeChangeObserver(0, mThemeChangeObserver);
    }
    
    private void showCancelDialog()
    {
        // Prevents showing a dialog on an activity that is already finishing, for example after a
        // font change closed it.
        if(isFinishing())
            return;
        
        CancelUploadListener cancelListener = new CancelUploadListener(this);
        ContinuePublishListener continueListener= new ContinuePublishListener(this);
        com.htc.lib1.cc.widget.AlertDialogBuilder builder = new com.htc.lib1.cc.widget.AlertDialogBuilder(this);
        // Not cancelable, so Back cannot dismiss it and the user must press one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.export_cancel_upload_title)
            .setMessage(getResources().getString(R.string.export_cancel_upload_msg))
            .setNegativeButton(R.string.export_cancel_upload_negtive_button, continueListener)
            .setPositiveButton(R.string.export_cancel_upload_positive_button, cancelListener)
            .show();
    }
    
    private void showExportErrorDialog(int msgId)
    {
        if(isFinishing())
            return;
        
        com.htc.lib1.cc.widget.AlertDialogBuilder builder = new com.htc.lib1.cc.widget.AlertDialogBuilder(this);
        builder.setTitle(R.string.share_note_progress_title);
        builder.setMessage(msgId);
        builder.setPositiveButton(R.string.select_ok, null);
        // The show step is posted; ShowDismissListenerRunnable attaches TaskDismissListener, so
        // any dismissal, by OK or by Back, cleans the task and finishes.
        runOnUiThread(new ShowDismissListenerRunnable(this, builder));
    }
    
    /**
     * Copies export fields from this activity's intent into a bind-task intent under the service's
     * key names, for example export_account becomes accountName and export_share_list becomes
     * postList.
     */
    private void callServiceBindTask()
    {
        //start upload task
        Intent intent = new Intent("com.htc.lucy.BIND_TASK");
        intent.putExtra("accountName", getIntent().getStringExtra("export_account"));
        // With the Google Drive option no auth token is sent; otherwise the other account type is
        // used, and the export auth token goes with it.
        if(LucyPreferences.isUseGDrive(this))
        {
            intent.putExtra("accountType", "googleDrive");
        }
        else
        {
            intent.putExtra("accountType", "htcShare");
            intent.putExtra("authToken", getIntent().getStringExtra("export_auth_token"));
        }
        intent.putExtra("title", getIntent().getStringExtra("export_title"));
        intent.putParcelableArrayListExtra("export_data", getIntent().getParcelableArrayListExtra("export_data"));
        // -1 stands in for a missing note id.
        intent.putExtra("noteId", getIntent().getIntExtra("export_note_id", -1));
        intent.putExtra("article", getIntent().getSerializableExtra("export_article"));
        intent.putExtra("sitePath", "blog");
        intent.putExtra("siteTitle", "Acme Scribble Blog");
        intent.putExtra("env", LucyPreferences.getUploadOption(this));
        intent.putExtra("autoClean", true);
        intent.putParcelableArrayListExtra("postList", getIntent().getParcelableArrayListExtra("export_share_list"));
        intent.putExtra("exporter_workspace", getIntent().getStringExtra("exporter_workspace"));
        // Defaults to true when the caller does not set the flag.
        intent.putExtra("flag_publish_to_blog", getIntent().getBooleanExtra("flag_publish_to_blog", true));
        
        Logger2.logDebug(TAG, "Send Upload_DATA intent to Service::"+intent);
        // Naming the package makes the intent explicit, which Android requires when starting a
        // service from an action-only intent.
        intent.setPackage("com.htc.lucy");
        startService(intent);
    }
    
    /**
     * Asks the service to clean up the task identified by mTaskId; TaskDismissListener calls it
     * after an error dialog closes.
     */
    final void callServiceCleanTask()
    {
        Logger2.logInfo(TAG, "PublishActivity mTaskId = "+mTaskId);
        Intent intent = new Intent("com.htc.lucy.CLEAN_TASK");
        intent.putExtra("taskId", mTaskId);
        intent.setPackage("com.htc.lucy");
        startService(intent);
    }
    
    /**
     * The cancel request carries no task id, only the action.
     */
    final void callServiceAbortTask()
    {
        Intent intent = new Intent("com.htc.lucy.CANCEL_TASK");
        intent.setPackage("com.htc.lucy");
        startService(intent);
    }
}
