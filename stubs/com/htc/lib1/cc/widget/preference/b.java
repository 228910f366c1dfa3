// Stand-in for HTC's library class com.htc.lib1.cc.widget.preference.b (a plain android Preference).
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class b extends Preference {
    public b(Context context) {
        super(context);
    }

    public b(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
