/*
 * Click handler that focuses the title field and shows the keyboard, then finds the note grid from
 * the clicked view's root and gives it the title field through setInterceptTouchEvent; a null view
 * or missing grid skips that step.
 */
package com.htc.lucy.util;

import android.view.View;

import com.htc.lucy.R;
import com.htc.lucy.browsing.LucyGridView;

class NoteGridClickListener implements View.OnClickListener {
	final TitleEditText callbacks;
	NoteGridClickListener(TitleEditText callbacks){
		this.callbacks = callbacks;
	}
	@Override
	public void onClick(View v) {
		callbacks.focusAndShowKeyboard();
		if(v!=null) {
			View r = v.getRootView();
			if(r!=null) {
				LucyGridView ng = (LucyGridView)r.findViewById(R.id.note_grid_view);
				if(ng!=null)
					ng.setInterceptTouchEvent(callbacks);
			}
		}
	}
}
