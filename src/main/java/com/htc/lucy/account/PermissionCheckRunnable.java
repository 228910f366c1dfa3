/*
 * Acts on the outcome of a permission preprocessing step for the window held by a
 * PermissionSyncRunnable. A permission request launches the recoverable-auth intent for a result,
 * while failures, missing data and success close the window with automatic sync on. The window's
 * mIsCancelByUser flag, set by the back-key handler, keeps a user cancel from starting the auth
 * screen or finishing twice.
 */
package com.htc.lucy.account;

import android.content.ActivityNotFoundException;
import android.util.Log;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.htc.lucy.publisher.PreprocessResult;
import com.htc.lucy.publisher.PreprocessStatus;

class PermissionCheckRunnable implements Runnable {

	final PreprocessResult result; 
	final PermissionSyncRunnable holder;
	
	PermissionCheckRunnable(PermissionSyncRunnable holder, PreprocessResult result) {
		this.holder = holder;
		this.result = result;
	}
	
	@Override
	public void run() {
	    if (result.status == PreprocessStatus.NeedRequestPermission) {
            // no permission
            try {
                // A null error casts to null and falls to the else branch, closing the window with
                // sync on.
                UserRecoverableAuthIOException authException
                        = (UserRecoverableAuthIOException)result.error;
                if (authException != null) {
                	UserRecoverableAuthException exception = authException.getCause();
                	if (exception != null) {
                		// If the user already cancelled, nothing is done here, since the back-key
                		// handler has already finished the window.
                		if (!holder.window.mIsCancelByUser) {
                		    // remove dialog ( get permission dialog)
    	                	holder.window.dimissGetPermissionDialog();
    	                	// The auth screen's outcome comes back to the window under request
    	                	// code 37; the window stays open meanwhile.
    	                	holder.window.startActivityForResult(exception.getIntent(), 37);
                		}
                	} else {
                		holder.window.finishAndSetAutomaticalSyncOn();
                	}
                } else {
            		holder.window.finishAndSetAutomaticalSyncOn();
                }
            } catch (ActivityNotFoundException ex) {
                Log.e("Lucy", "[NotesLoginWindow]failed to start activty for authentication "
                        + ex.getMessage());
            	holder.window.finishAndSetAutomaticalSyncOn();
            } catch (NullPointerException ex) {
                Log.e("Lucy", "[NotesLoginWindow]failed to start activty for authentication "
                        + ex.getMessage());
            	holder.window.finishAndSetAutomaticalSyncOn();
            }
	    } else if (result.status == PreprocessStatus.Fail) {
	        Log.e("Lucy", "fail to check permission");
	        holder.window.finishAndSetAutomaticalSyncOn();
	    } else {
	        // Any other status counts as success; the cancel check avoids finishing again after
	        // the back-key handler did.
	        if (!holder.window.mIsCancelByUser) {
	            // set automatical sync on
	            holder.window.finishAndSetAutomaticalSyncOn();
	        }
	    }
	}
}
