/*
 * Preference that shows either the platform's default preference view or a custom layout resource.
 * It and HtcListPreference share the static inflateLayout, which reaches the superclass default
 * view through a ViewFactory, since only the subclass itself can call super.onCreateView.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.lib1.resource.Styles;

/**
 * A {@link LayoutPreference} shows any layout in preference screen. Derived
 * preference class can override {@link #onCreateView(ViewGroup)}() for
 * customized layout.
 */
@Deprecated
public class LayoutPreference extends Preference {
	private int layoutResource;
	/**
	 * Shared by every instance and caller of inflateLayout, holding start, top, end and bottom
	 * padding; once filled, it is not recomputed for later contexts or themes.
	 */
	private static int[] paddings = null;

	public LayoutPreference(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, Styles.Preference), attrs);
		this.layoutResource = 0;
	}

	public LayoutPreference(Context context, AttributeSet attrs, int defStyle) {
		super(new ContextThemeWrapper(context, Styles.Preference), attrs,
				defStyle);
		this.layoutResource = 0;
	}

	public LayoutPreference(Context context) {
		super(new ContextThemeWrapper(context, Styles.Preference));
		this.layoutResource = 0;
	}

	protected View onCreateView(ViewGroup parent) {
		return LayoutPreference.inflateLayout(this.getContext(), parent, this.layoutResource,
				new LayoutPreferenceViewFactory(this));
	}

	static View inflateLayout(Context context, ViewGroup parent, int layoutResource, ViewFactory viewFactory) {
		View view;
		// A layout id of 0 means no custom layout, so the platform's default view is returned.
		if(layoutResource == 0) {
			view = viewFactory.createView(parent);
		}
		else {
			// the default layout is measured once to take over the padding around its title
			if(LayoutPreference.paddings == null) {
				// This default view serves only for reading padding and is then dropped; if it has
				// no title with a parent, all four paddings stay 0.
				ViewGroup defaultView = (ViewGroup)viewFactory.createView(parent);
				LayoutPreference.paddings = new int[4];
				TextView title = (TextView)defaultView.findViewById(android.R.id.title);
				if(title != null && title.getParent() != null) {
					ViewGroup titleParent = (ViewGroup)title.getParent();
					// Example: a default view start padding of 16 px and a title parent start
					// padding of 8 px give 24 px of start padding for every custom layout.
					LayoutPreference.paddings[0] = defaultView.getPaddingStart()+titleParent.getPaddingStart();
					LayoutPreference.paddings[1] = defaultView.getPaddingTop()+titleParent.getPaddingTop();
					LayoutPreference.paddings[2] = defaultView.getPaddingEnd()+titleParent.getPaddingEnd();
					LayoutPreference.paddings[3] = defaultView.getPaddingBottom()+titleParent.getPaddingBottom();
				}
			}

			// Passing parent with attachToRoot false gives the root layout params from parent
			// without adding it; the cast requires the layout's root to be a ViewGroup.
			ViewGroup layout = (ViewGroup)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResource, parent, false);
			layout.setPaddingRelative(LayoutPreference.paddings[0], LayoutPreference.paddings[1], LayoutPreference.paddings[2], LayoutPreference.paddings[3]);
			view = layout;
		}

		return view;
	}

	public void setLayoutResource(int layoutResId) {
		this.layoutResource = layoutResId;
	}

	public int getLayoutResource() {
		return this.layoutResource;
	}

	View superOnCreateView(ViewGroup parent) {
		return super.onCreateView(parent);
	}
}
