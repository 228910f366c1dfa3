/*
 * Handles the system download-complete broadcast only for downloads that DownloadActivity flagged.
 * It clears the flag and queries the download's status. On success it opens the downloaded file in
 * LandingActivity as application/x-lucy with the id attached. On failure it removes the download
 * and shows the reason code, and any other status is only logged.
 */
package com.htc.lucy.editor;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.htc.lucy.R;

import java.util.Locale;

public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Extra key under which the download id is passed to LandingActivity, distinct from
	 * DownloadActivity's formatted preference key.
	 */
	public static final String DOWNLOAD_ID = "DOWNLOAD_ID";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
			long downloadid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

			SharedPreferences sp = context.getSharedPreferences(DownloadActivity.IMPORT_NOTE, Context.MODE_PRIVATE);
			if( sp.getBoolean(String.format(Locale.US, DownloadActivity.DOWNLOAD_ID, downloadid), false )){
				// The flag is removed before the query, so a repeated broadcast for the same id is
				// ignored even if the cursor turns out empty.
				sp.edit().remove(String.format(Locale.US, DownloadActivity.DOWNLOAD_ID, downloadid )).apply();
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadid);
				
				DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		    	Cursor c = dm.query(query);
		    	if (c != null) {
		            if (c.moveToFirst()) {
		            	int status = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
		            	if( DownloadManager.STATUS_SUCCESSFUL == c.getInt(status)){
		            		com.htc.lucy.pen.PenLog.log("DownloadReceiver", "Download complete STATUS_SUCCESSFUL");
							Toast.makeText(context, context.getText(R.string.import_progress_msg), Toast.LENGTH_LONG ).show();
		            		String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			            	Intent i = new Intent();
			            	i.setAction(Intent.ACTION_VIEW);
			            	// Starting an activity from a receiver's context requires a new task.
			            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            	i.setDataAndType(Uri.parse(uriString), "application/x-lucy");
			            	i.putExtra(DOWNLOAD_ID, downloadid);
			            	i.setClass(context, LandingActivity.class);
			            	context.startActivity(i);
		            		
		            	}else if( DownloadManager.STATUS_FAILED == c.getInt(status)){
		            		com.htc.lucy.pen.PenLog.log("DownloadReceiver", "Download complete STATUS_FAILED");
		            		// Removing the failed entry drops it from DownloadManager along with
		            		// any partial file.
		            		dm.remove(downloadid);
		            		int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
		            		Toast.makeText(context, String.format(Locale.US, "%s (%d)", context.getText(R.string.download_fail_msg), reason ), Toast.LENGTH_LONG ).show();
		            	}else{
		            		com.htc.lucy.pen.PenLog.log("DownloadReceiver", String.format(Locale.US, "Download complete other state (%d)", c.getInt(status) ));
		            	}
		            }
		            // The cursor is closed whether or not a row was found.
		            c.close();
		        }
			}
		}


	}
	
	
}
