package com.htc.lib1.calendar;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.net.Uri;

/**
 * Account types used by calendar
 */
public final class AccountTypes extends CalendarUris {
    /**
     * The URI for myPhonebook tracking table.
     */
    public static final Uri MY_PHONEBOOK_TRACKING_URI = Uri.parse("content://com.android.calendar/myphonebook_tracking");
    
    public static String getGoogleAccountType() {
        return "com.google";
    }
    
    public static String getEasAccountType() {
        return "com.htc.android.mail.eas";
    }
    
    public static String getPcscAccountType() {
        return "com.htc.pcsc";
    }
    
    public static String getWindowsLiveAccountType() {
        return "com.htc.android.windowslive";
    }
    
    private static int facebookState = -1; // -1: not yet checked. 0: use the HTC social network type. 1: use the Facebook authenticator type
    
    /**
     * The Facebook authenticator type is preferred when installed. The check runs once per
     * process, so an authenticator installed later is not seen.
     */
    public static String getFacebookAccountType(Context context) {
        // The state is queried only once and then cached.
        if (facebookState == -1) { 
            // Set before the scan so that a missing authenticator is not queried again.
            facebookState = 0;
            for (AuthenticatorDescription ad : AccountManager.get(context).getAuthenticatorTypes()) {
                if ("com.facebook.auth.login".equals(ad.type)) {
                    facebookState = 1;
                }
            }
        }
        
        if (facebookState == 1) {
            return "com.facebook.auth.login";
        }
        
        return "com.htc.socialnetwork.facebook";
    }    
}
