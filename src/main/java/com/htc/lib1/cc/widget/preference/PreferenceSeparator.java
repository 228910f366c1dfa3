/*
 * Separator list item for preference layouts. Every constructor runs ViewContextSetup and then
 * gives the first child the platform title id, so a preference bound to this view can find its
 * title by that id.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.lib1.cc.util.ViewContextSetup;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

public class PreferenceSeparator extends HtcListItemSeparator {
	private void assignTitleId() {
		// Index 0 must be a TextView; with no children, getChildAt returns null and no id is set.
		TextView title = (TextView)this.getChildAt(0);
		if(title != null) {
			title.setId(android.R.id.title);
		}
	}

	public PreferenceSeparator(Context context) {
		super(context);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignTitleId();
	}

	public PreferenceSeparator(Context context, int mode) {
		super(context, mode);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignTitleId();
	}

	public PreferenceSeparator(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignTitleId();
	}

	public PreferenceSeparator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignTitleId();
	}

	public PreferenceSeparator(Context context, int mode, int defStyle) {
		super(context, mode, defStyle);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignTitleId();
	}
}
