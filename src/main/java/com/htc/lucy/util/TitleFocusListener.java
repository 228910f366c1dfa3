/*
 * On every focus change of the view, whether gained or lost, calls the title field's callback with
 * a null result.
 */
package com.htc.lucy.util;

import android.view.View;

class TitleFocusListener implements View.OnFocusChangeListener {
	final TitleEditText callbacks;
	TitleFocusListener(TitleEditText callbacks){
		this.callbacks = callbacks;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		callbacks.callback.onResult(null);
	}
}
