/*
 * Switch for preference layouts. After ViewContextSetup, it renames itself to the platform's
 * "switchWidget" id if it carries the library's switch id, then applies SwitchDecorator.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import com.htc.lib1.resource.Ids;
import com.htc.lib1.cc.control.decor.SwitchDecorator;
import com.htc.lib1.cc.util.ViewContextSetup;

public class PreferenceSwitch extends Switch {
	private void assignSwitchId() {
		View weightBtn = this.findViewById(Ids.switchWidget);
		Resources resources = this.getResources();
		// getIdentifier gives 0 if the platform defines no such id, and findViewById on a Switch
		// finds only the switch itself, so both checks are needed before renaming.
		int widgetId = resources.getIdentifier("switchWidget", "id", "android");
		if(widgetId != 0 && weightBtn != null) {
			weightBtn.setId(widgetId);
		}

		SwitchDecorator.getInstance(this.getContext()).decorate(this);
	}

	public PreferenceSwitch(Context context) {
		super(context);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignSwitchId();
	}

	public PreferenceSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignSwitchId();
	}
}
