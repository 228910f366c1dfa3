/*
 * Touch listener for the on-screen space and backspace keys that sends key events to the editor
 * view and starts repeating. Down records the key, sends a key-down and schedules message 1001 on
 * the key-repeat handler after 400 ms. Up sends the matching key-up, cancels that message and
 * clears the repeat flag.
 */
package com.htc.lucy.editor;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lucy.R;

class KeyRepeatTouchListener implements View.OnTouchListener {
    final LandingActivity activity;
    int keyCode;

    KeyRepeatTouchListener(LandingActivity activity) {
        this.activity = activity;
        keyCode = 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        activity.hideActionBar();
		
        // keyCode keeps its last value when the view is neither key, since the field lives across
        // touches.
        if (view.getId() == R.id.space) 
            keyCode = KeyEvent.KEYCODE_SPACE;
        else if (view.getId() == R.id.backspace) 
            keyCode = KeyEvent.KEYCODE_DEL;

        activity.mRepeatDelCounter = 0;		

        switch (motionevent.getAction()) 
        {
          case MotionEvent.ACTION_DOWN:
				activity.playVibrationEffectMS();
				
				activity._continueSpaceDelOn = true;
				activity.mRepeatDelCounter = 0;
				activity.mRepeatKeyIndex = keyCode;

				// key repeat starts after an initial delay
				activity.mKeyRepeatHandler
				.sendEmptyMessageDelayed(1001, 400L);
						 activity.mEditorView.dispatchKeyEvent(
								          new KeyEvent(KeyEvent.ACTION_DOWN,
								                       activity.mRepeatKeyIndex));	
				Log.d("Lucy writing", "Action Down KeyCode is " + keyCode);
			  break;
          case MotionEvent.ACTION_UP:
				 activity.mEditorView.dispatchKeyEvent(
						          new KeyEvent(KeyEvent.ACTION_UP,
						                       activity.mRepeatKeyIndex));
				 activity.mKeyRepeatHandler.removeMessages(1001);
				 activity._continueSpaceDelOn = false;
				 Log.d("Lucy writing", "Action Up KeyCode is " + keyCode);
		      break;
          case MotionEvent.ACTION_MOVE:
				// A move whose key differs from the recorded one clears the repeat flag and the
				// recorded key.
				if (keyCode != activity.mRepeatKeyIndex)
				{
				     activity._continueSpaceDelOn = false;
				     activity.mHandler.removeMessages(1001);
				     activity.mRepeatKeyIndex = 0;
				}
				Log.d("Lucy writing", "Action Move KeyCode is " + keyCode);
		      break;
        }
		
        // Returning false leaves the touch unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
