/*
 * Seek bar for preference layouts, built like HtcSeekBarPreference. After construction and
 * ViewContextSetup, it moves its inner seek bar from the library id to the platform's "seekbar" id
 * when that id exists.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.htc.lib1.resource.Ids;
import com.htc.lib1.cc.util.ViewContextSetup;
import com.htc.lib1.cc.widget.HtcSeekBar;

public class PreferenceSeekBar extends HtcSeekBar {
	private void assignSeekBarId() {
		SeekBar seekBar = (SeekBar)this.findViewById(Ids.seekbar);
		Resources resources = this.getResources();
		int widgetId = resources.getIdentifier("seekbar", "id", "android");
		// A result of 0 from getIdentifier means there is no such platform id, and the library id
		// is kept.
		if(widgetId != 0) {
			seekBar.setId(widgetId);
		}
	}

	public PreferenceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignSeekBarId();
	}

	public PreferenceSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignSeekBarId();
	}

	public PreferenceSeekBar(Context context) {
		super(context);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignSeekBarId();
	}
}
