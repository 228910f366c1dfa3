/*
 * Subclass of BrowsingMainActivity that hands menu work to whichever fragment sits in the content
 * view. It handles the storage permission result directly for a content fragment that is a notes
 * tab or a picker tab, rather than going through a BrowsingFragment.
 */
package com.htc.lucy.browsing;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.MenuItem;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

public class BrowsingNotesActivity extends BrowsingMainActivity {
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Returns true only when a content fragment exists, which lets that fragment shape the
		// menu; without one, returning false keeps the menu from showing.
		Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
    	if(fragment != null) {
    		fragment.onPrepareOptionsMenu(menu);
    		return true;
    	}else
    		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
		if(fragment != null){
			// The fragment's return value is ignored, so any selection is reported as handled
			// whenever a fragment exists.
			fragment.onOptionsItemSelected(item);
			return true;
		}else
			return false;
		
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// super is not called, so the parent's BrowsingFragment reload path never runs here. Both
		// results are required, and when both are granted the content fragment itself releases its
		// adapter and loads notes again.
		switch(requestCode){
			case 200:
				if(grantResults != null && grantResults.length > 1){
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						if(AppConfig.debugMode)
							Logger2.logDebug("Lucy", "[BrowsingNotesActivity]read external permission granted");
					}
					else
						Logger2.logError("Lucy", "[BrowsingNotesActivity]No read external permission!!");
					if(grantResults[1] == PackageManager.PERMISSION_GRANTED){
						if(AppConfig.debugMode)
							Logger2.logDebug("Lucy", "[BrowsingNotesActivity]write external permission granted");
					}
					else
						Logger2.logError("Lucy", "[BrowsingNotesActivity]No write external permission!!");
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED
							&& grantResults[1] == PackageManager.PERMISSION_GRANTED){
						Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
						if(fragment != null){
							if(fragment instanceof BrowsingNotesTab){
								((BrowsingNotesTab)fragment).releaseAdapter();
								((BrowsingNotesTab)fragment).startLoadingNotes();
							}
							else if(fragment instanceof NotePickerTab){
								((NotePickerTab)fragment).releaseAdapter();
								((NotePickerTab)fragment).startLoadingNotes();
							}
						}
					}else{
						NoteUtils.startPermissionActivity(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
					}
				}
				break;
		}
	}
}
