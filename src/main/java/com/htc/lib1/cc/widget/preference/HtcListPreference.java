/*
 * List preference created under the Styles.Preference theme that can show a custom layout.
 * onCreateView hands the layout id to LayoutPreference.inflateLayout, which falls back to
 * ListPreference's own view when the id is 0, reached through HtcListPreferenceViewFactory and
 * superOnCreateView. The other overrides only forward to the superclass.
 */
package com.htc.lib1.cc.widget.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib1.resource.Styles;

@Deprecated
public class HtcListPreference extends ListPreference {
	/**
	 * 0 means no custom layout; the value is read only in onCreateView, so a change shows up only
	 * when the view is next created.
	 */
	private int layoutResource;

	public HtcListPreference(Context context) {
		super(new ContextThemeWrapper(context, Styles.Preference));
		this.layoutResource = 0;
	}

	public HtcListPreference(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, Styles.Preference),
				attrs);
		this.layoutResource = 0;
	}

	protected void onClick() {
		super.onClick();
	}

	protected View onCreateView(ViewGroup parent) {
		return LayoutPreference.inflateLayout(this.getContext(), parent, this.layoutResource,
				new HtcListPreferenceViewFactory(this));
	}

	public void setLayoutResource(int layoutResId) {
		this.layoutResource = layoutResId;
	}

	public int getLayoutResource() {
		return this.layoutResource;
	}

	protected void showDialog(Bundle state) {
		super.showDialog(state);
	}

	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
	}

	public Dialog getDialog() {
		return super.getDialog();
	}

	public int findIndexOfValue(String value) {
		return super.findIndexOfValue(value);
	}

	public void setValue(String value) {
		super.setValue(value);
	}

	public String getValue() {
		return super.getValue();
	}

	/**
	 * Package-private bridge so the view factory can reach ListPreference.onCreateView, which this
	 * class overrides.
	 */
	View superOnCreateView(ViewGroup parent) {
		return super.onCreateView(parent);
	}
}
