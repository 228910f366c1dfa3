/*
 * Two-line list item used in preference layouts. After construction and ViewContextSetup, it tags
 * its second and third children with the platform title and summary ids, so code that binds
 * preferences by those ids finds them.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.lib1.cc.util.ViewContextSetup;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

public class Preference2LineText extends HtcListItem2LineText {
	private void assignTextIds() {
		// Children are picked by position, not type: index 1 must be a TextView or the cast fails,
		// and getChildAt returns null for an index past the last child, which skips it.
		TextView textView = (TextView)this.getChildAt(1);
		if(textView != null) {
			textView.setId(android.R.id.title);
		}

		textView = (TextView)this.getChildAt(2);
		if(textView != null) {
			textView.setId(android.R.id.summary);
		}
	}

	public Preference2LineText(Context context) {
		super(context);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignTextIds();
	}

	public Preference2LineText(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignTextIds();
	}

	public Preference2LineText(Context context, int mode) {
		super(context, mode);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignTextIds();
	}

	public Preference2LineText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewContextSetup.prepare(context);
		ViewContextSetup.configure(context);
		this.assignTextIds();
	}
}
