// Stand-in for HTC's library class com.htc.sense.SenseFeature (feature switches of the HTC system).
package com.htc.sense;

import android.content.Context;

public class SenseFeature {
    /** The HTC date format setting does not exist on a plain Android system. */
    public static Boolean isDateFormatEnabled(Context context) {
        return Boolean.FALSE;
    }
}
