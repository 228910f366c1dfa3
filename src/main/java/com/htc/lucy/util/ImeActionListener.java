/*
 * Handles the keyboard's Done action on a title field by toggling the soft keyboard through the
 * owner's context.
 */
package com.htc.lucy.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class ImeActionListener implements TextView.OnEditorActionListener{
	final TitleEditText owner;
	ImeActionListener(TitleEditText owner){
		this.owner=owner;
	}
	
	@Override
	public boolean onEditorAction(TextView v,int id,KeyEvent event){
		boolean processed = false;
		if (id==EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager)owner.context.getSystemService(owner.context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(3,0);
		}
		// Always false, so the default editor action handling still runs.
		return processed;
	}
}
