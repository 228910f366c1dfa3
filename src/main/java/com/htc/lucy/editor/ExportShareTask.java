/*
 * Chooses how an exported note is shared and stops at once if the exporter was cancelled. When the
 * Drive setting is on, it checks permission synchronously, dismisses the progress dialog and opens
 * the share screen itself. Otherwise it requests an auth token, and CloudPublishCallback does the
 * same dismiss and open steps when the result arrives.
 */
package com.htc.lucy.editor;

import android.content.SharedPreferences;

import com.htc.lib1.cc.app.ProgressDialog;
import com.htc.lucy.exporter.Exporter;
import com.htc.lucy.publisher.DrivePublisher;
import com.htc.lucy.publisher.ItemPublisher;
import com.htc.lucy.publisher.PreprocessResult;
import com.htc.lucy.setting.LucyPreferences;

import java.util.ArrayList;

class ExportShareTask implements Runnable {
	final LandingActivity activity;
	final Exporter exporter;
	final String accountName;
	final ProgressDialog progressDialog;
	final ArrayList shareData;
	final int height;
    ExportShareTask(LandingActivity activity, Exporter exporter, String accountName, ProgressDialog progressDialog, ArrayList shareData, int height){
    	this.activity = activity;
    	this.exporter = exporter;
    	this.accountName = accountName;
    	this.progressDialog = progressDialog;
    	this.shareData = shareData;
    	this.height = height;
    }
    @Override
    public void run(){
        // A null exporter is allowed; the flow stops only when the exporter is non-null and
        // cancelled.
        if (exporter != null && exporter.isCancelled()) {
            return;
        }
        // Single-slot array shared with CloudPublishCallback, which writes the asynchronous auth
        // result into slot 0.
        PreprocessResult res[] = new PreprocessResult[1];
        if( LucyPreferences.isUseGDrive(activity)){
            SharedPreferences pref=  activity.getSharedPreferences("lucy_clound_share",0);
            String folder = pref.getString("folderId_"+accountName, null);
            res[0] = DrivePublisher.checkPermission( activity, accountName);
            activity.dismissProgressDialog(progressDialog);
            activity.gotoShareActivity(accountName, shareData, height, res[0], exporter);
        }else{
            // This branch returns right after the request; the dialog stays up until the callback
            // dismisses it.
            ItemPublisher.requestAuthToken(activity, accountName,
                      new CloudPublishCallback(this,res )); 
        }  
    }
}
