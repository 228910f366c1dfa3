// Stand-in for HTC's library class com.htc.lib1.cc.widget.preference.CheckBoxPreferenceBase (an android CheckBoxPreference).
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class CheckBoxPreferenceBase extends CheckBoxPreference {
    public CheckBoxPreferenceBase(Context context) {
        super(context);
    }

    public CheckBoxPreferenceBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
