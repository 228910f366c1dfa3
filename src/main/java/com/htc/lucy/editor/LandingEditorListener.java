/*
 * Reacts to editor events for the landing activity. It starts font-size and end-of-writing work on
 * new threads, switches the draw button's icon to match the brush type, and flattens and resets
 * pen state when a save is requested. It also records keyboard and re-edit state in activity
 * fields.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.R;
import com.htc.lucy.pen.BrushSettings;
import com.htc.lucy.pen.BrushType;
import com.htc.lucy.pen.PenDrawView;

class LandingEditorListener implements EditorListener {
	final LandingActivity activity;

	LandingEditorListener(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInitialized() {
		// Long press is turned off here; EndWritingRunnable turns it back on after an image
		// insert.
		activity.mEditorParent.setLongPressEnable(false);
		(new Thread(new FontSizeRunnable(this))).start();
	}

	@Override
	public void onImageInserted(Bitmap bitmap) {
		(new Thread(new EndWritingRunnable(this, bitmap))).start();
	}

	@Override
	public void onPenInput(BrushSettings settings) {
		activity.mPenView.syncPenProperty();
		BrushType type = settings.getType();
		// Writer brushes leave the icon unchanged, the eraser gets the eraser icon, and every
		// other type gets the free-draw icon.
		if (type != BrushType.WRITER) {
			HtcImageButton freedrawButton = (HtcImageButton) activity
					.findViewById(R.id.landing_draw);
			if (type == BrushType.ERASER) {
				freedrawButton.setImageResource(R.drawable.icon_btn_eraser_dark);
			} else {
				freedrawButton.setImageResource(R.drawable.icon_btn_freedraw_dark);
			}
		}
	}

	// Sends a down and an up touch event at the given point to the editor view.
	@Override
	public void onPageSizeChanged(int width, int height) {
		long timeStamp = SystemClock.uptimeMillis();
		long timeStamp2 = SystemClock.uptimeMillis();
		// Action 0 is ACTION_DOWN and 1 is ACTION_UP, and both events share one down time and one
		// event time.
		activity.mEditorView.onTouchEvent(MotionEvent.obtain(timeStamp,
				timeStamp2, 0, width, height, 0));
		activity.mEditorView.onTouchEvent(MotionEvent.obtain(timeStamp,
				timeStamp2, 1, width, height, 0));
	}

	@Override
	public void onSaveRequested() {
		// Flattens in change mode with no flags before the redraw and re-edit state is reset.
		activity.doFlattenThread(FlattenMode.FLATTEN_CHANGEMODE, null, true);
		Log.i("Lucy", "mFlattener.triggerFlatten()_ChangeModeFlatten");
		activity.mIsReDraw = false;
		PenDrawView curPenView = activity.mPenView.getCurPenDrawView();
		if (curPenView != null) {
			curPenView.resetRedrawStatus();
			curPenView.setIsOutOfDoc(false);
		}
		activity.mIsReEditObjSelected = false;
		activity.mPenView.resetState();
	}

	@Override
	public void onPenWritingStarted() {
		activity.mEditorView.stopScroll();
		// The first writing start after a re-edit consumes the mIsReEdit flag; later starts only
		// log.
		if (activity.mIsReEdit) {
			activity.mIsReEdit = false;
		} else {
			Log.i("Lucy", "onStopScroll()");
		}
	}

	@Override
	public void onEditableChanged(boolean editable) {
		activity.mEditorView.setEditable(editable);		
	}

	@Override
	public void onKeyboardShown() {
		activity.mIsReEditObjSelected = true;
	}

	@Override
	public void onKeyboardHidden() {
		// Hiding the keyboard leaves eraser mode.
		activity.exitEraserMode(0);
	}

}
