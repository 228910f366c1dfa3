package com.htc.lib1.calendar.helper;

import android.os.Build;

/**
 * Provides utilities to check the SDK version.
 */
public class SdkUtil {

    /**
     * Check the SDK is Lollipop version or not.
     * @return true if the SDK version greater than 20, otherwise return false.
     */
    public static boolean isLollipopOrLater() {
        // KITKAT_WATCH is API 20, so this is true from API 21 onward.
        return getSdkInt() > Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * Get the SDK version code.
     * @return integer value of the SDK version code.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
