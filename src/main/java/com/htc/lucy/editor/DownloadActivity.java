/*
 * Has no layout of its own and always finishes in onStart. For a view intent it rebuilds a
 * download URL from the link and queues it with the system DownloadManager, saving to the app's
 * external downloads folder as archive.lucy. The returned download id is flagged in the
 * IMPORT_NOTE preferences, so DownloadReceiver can recognize the completion as an import and open
 * it.
 */
package com.htc.lucy.editor;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.htc.lucy.R;

import java.util.List;
import java.util.Locale;

public class DownloadActivity extends Activity {

	/**
	 * Key template for the per-download flag; it is formatted with Locale.US so the digits match
	 * the key DownloadReceiver rebuilds.
	 */
	public static final String DOWNLOAD_ID = "DOWNLOAD_ID_%d";
	public static final String IMPORT_NOTE = "IMPORT_NOTE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        Intent intent = getIntent();
        String action = intent.getAction();
        if(action != null && action.equals(Intent.ACTION_VIEW)){
        	Uri data = intent.getData();
        	String scheme = data.getScheme();
        	String host = data.getHost();
        	List<String> params = data.getPathSegments();
        	DownloadManager.Request request = null;
        	if(host.equals("googledrive.com")){
        		request =  new DownloadManager.Request(Uri.parse(scheme + "://" + data.getEncodedAuthority() + "/host/" + params.get(1) + "/" + "archive.lucy" ));
        	}else{
        		request =  new DownloadManager.Request(Uri.parse(scheme + "://" + data.getEncodedAuthority() + "/" + params.get(0) + "/" + params.get(1) + "/" + params.get(2) + "/" + "archive.lucy" ));
        	}
        	
        	request.setTitle( getResources().getString(R.string.download_progress_title ));
        	request.setDescription(getResources().getString( R.string.download_progress_msg));
        	request.setMimeType("application/x-lucy");
        	request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "archive.lucy");
        	DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        	long downloadid = dm.enqueue(request);
        	SharedPreferences sp = getSharedPreferences(IMPORT_NOTE, Context.MODE_PRIVATE);
			sp.edit().putBoolean(String.format(Locale.US, DOWNLOAD_ID, downloadid), true).apply();
        	
			Toast.makeText(this, getText(R.string.download_progress_msg), Toast.LENGTH_LONG ).show();
        }
        finish();
    }

}
