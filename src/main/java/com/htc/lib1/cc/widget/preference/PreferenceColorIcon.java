/*
 * Color icon list item for preference layouts. After ViewContextSetup, it gives its second child
 * the platform icon id so the icon can be found by that id.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.htc.lib1.cc.util.ViewContextSetup;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;

public class PreferenceColorIcon extends HtcListItemColorIcon {
	private void assignIconId() {
		// Picked by position: index 1 must be an ImageView, and a missing child leaves every id
		// unchanged.
		ImageView icon = (ImageView)this.getChildAt(1);
		if(icon != null) {
			icon.setId(android.R.id.icon);
		}
	}

	public PreferenceColorIcon(Context context) {
		super(context);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignIconId();
	}

	public PreferenceColorIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignIconId();
	}

	public PreferenceColorIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignIconId();
	}
}
