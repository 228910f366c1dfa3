// Stand-in for HTC's library interface com.htc.lib1.cc.widget.aq (date-set listener of the date-picker dialog ao).
package com.htc.lib1.cc.widget;

public interface aq {
    void a(HtcDatePicker view, int year, int month, int day);
}
