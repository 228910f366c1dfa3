// Stand-in for HTC's library class com.htc.lib1.calendar.helper.SenseDateFormatter (formats date ranges with DateUtils).
package com.htc.lib1.calendar.helper;

import android.content.Context;
import android.text.format.DateUtils;

public class SenseDateFormatter {
    public static void init(Context context) {
    }

    public static String formatDateRange(Context context, long start, long end, int flags) {
        return DateUtils.formatDateRange(context, start, end, flags);
    }
}
