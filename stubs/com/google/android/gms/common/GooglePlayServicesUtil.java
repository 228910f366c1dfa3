// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the sign-in
// stand-in (GoogleAuthUtil in this folder) is always installed, so the answer is 0 (SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
