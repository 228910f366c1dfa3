// Stand-in for HTC's library class com.htc.lib1.cc.widget.preference.ListPreferenceBase (an android ListPreference).
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ListPreferenceBase extends ListPreference {
    public ListPreferenceBase(Context context) {
        super(context);
    }

    public ListPreferenceBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
