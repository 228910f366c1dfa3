/*
 * Single-line title input field that wires its own behaviour in setup. This means a plain key
 * listener without auto-capitalisation, a 100-character limit that warns by toast, a Done handler,
 * click and focus listeners, and the editor text style. Its context and lastToastTime are shared
 * with those helpers.
 */
package com.htc.lucy.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.view.inputmethod.InputMethodManager;

import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lucy.R;

public class TitleEditText extends HtcAutoCompleteTextView{
	Context context;
	long lastToastTime;
	public StringListener callback;
	
	public TitleEditText(Context context){
		super(context);
		this.context=context;
		setup();
	}
	
	public void setCallback(StringListener c){this.callback=c;}
	/**
	 * Requests focus before asking the input method to show the keyboard for this view.
	 */
	final void focusAndShowKeyboard(){
	    requestFocus();
	    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(this, 0);  
	}
		
	private void setup(){
		this.setKeyListener(TextKeyListener.getInstance(true,TextKeyListener.Capitalize.NONE));		
		this.setFilters(new InputFilter[]{new TitleLengthFilter(this,100)});
		this.setSingleLine(true);
		this.setOnEditorActionListener(new ImeActionListener(this));
		this.setOnClickListener(new NoteGridClickListener(this));
		this.setOnFocusChangeListener(new TitleFocusListener(this));
		this.setTextAppearance(context, R.style.htc_editor_style);
	}

}
