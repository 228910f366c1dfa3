/*
 * Caps input length like LengthFilter and shows a warning toast when input is cut, at most once
 * per two seconds.
 */
package com.htc.lucy.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.htc.lucy.R;

class TitleLengthFilter extends InputFilter.LengthFilter{
	final TitleEditText owner;
	TitleLengthFilter(TitleEditText owner, int max){
		super(max);
		this.owner=owner;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence result = super.filter(source, start, end, dest, dstart, dend);
		long delta = System.currentTimeMillis()-owner.lastToastTime;
		// A non-null result means the base filter changed the input; a toast at t=0 suppresses
		// another one until t passes 2000 ms.
		if ((result != null) && (delta>2000L)){
			Toast.makeText(owner.context, R.string.title_input_maximum_warning, Toast.LENGTH_SHORT).show();
			owner.lastToastTime=System.currentTimeMillis();
		}
		return result;
	}

}
