/*
 * Seek bar view for preference layouts. After the usual HtcSeekBar construction and the
 * ViewContextSetup calls, it renames its inner seek bar from the library id to the platform's
 * "seekbar" id.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.htc.lib1.resource.Ids;
import com.htc.lib1.cc.util.ViewContextSetup;
import com.htc.lib1.cc.widget.HtcSeekBar;

/**
 * SeekBar widget for preference layouts.
 */
public class HtcSeekBarPreference extends HtcSeekBar {

    private void assignSeekBarId() {
        final SeekBar widget = (SeekBar) findViewById(Ids.seekbar);
        final Resources r = this.getResources();
        // getIdentifier looks the id up by name at run time and returns 0 when the platform has
        // none, in which case the library id is kept.
        int widgetId = r.getIdentifier("seekbar", "id", "android");
        if(widgetId != 0)
            widget.setId(widgetId);
    }

    public HtcSeekBarPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Context setup and id assignment follow super, so the child views already exist; all
        // three constructors repeat the same steps.
        ViewContextSetup.prepare(context);
        ViewContextSetup.configure(context);
        assignSeekBarId();
    }

    public HtcSeekBarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ViewContextSetup.prepare(context);
        ViewContextSetup.configure(context);
        assignSeekBarId();
    }

    public HtcSeekBarPreference(Context context)
    {
        super(context);
        ViewContextSetup.prepare(context);
        ViewContextSetup.configure(context);
        assignSeekBarId();
    }
}
