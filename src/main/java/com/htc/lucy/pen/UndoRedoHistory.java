package com.htc.lucy.pen;

import android.os.Message;

import java.util.ArrayList;

/**
 * Keeps an undo cursor over a caller-owned list: items before mTo are applied and items from mTo
 * on can be redone. Undo stops once mTo is at mFrom + 1 or mLimit items have been undone.
 */
public class UndoRedoHistory <T> {
	int mFrom = 0;
	int mTo = 0;
	int mLimit = 0;
	boolean mCanRedo = false;
	boolean mCanUndo = false;

	ArrayList<T> mItems = null;

	public void reset(int limit, ArrayList<T> items) {
		mLimit = limit;
		mItems = items;
		// After a reset the existing items cannot be undone: with 3 items, mFrom is 2 and mTo is
		// 3.
		mFrom = items.size()-1;
		mTo = items.size();
		PenLog.log("Action", "mFrom/mTo" + mTo);
	}
	
	public void setItems(ArrayList<T> items) {
		if(items != null){
			mItems = items;
			mFrom = items.size()-1;
			mTo = items.size();
			PenLog.log("Action", "mFrom/mTo" + mFrom + "/" + mTo);
		}
	}

	/**
	 * Drops the redo tail first, even when addItem is null and -2 is returned, then appends the
	 * item and returns the new mTo.
	 */
	public int add(T addItem) {
		int pos;
		int removedCount = 0;
		int i=0;
		pos = mItems.size()-1;
		Message msg = new Message();
		msg.what = 0;
		
		// drop the items after the current position before appending
		for(i=pos; i>=mTo; i--) {
			msg.obj = mItems.get(i); 
			
			mItems.remove(i);
			
			removedCount++;
			PenLog.log("Action", "i:" + i);
		}

		if(addItem != null) {
			mItems.add(addItem);

			if (removedCount > 0) {
				int offset = pos - mLimit;
				mFrom = (offset < mFrom) ? mFrom : offset;
			}
			mTo = mItems.size();
			PenLog.log("Action", "mFrom/mTo" + mFrom + "/" + mTo);
		} else {
			return -2;
		}

		return mTo;
	}

	public int undo() {
		if ( (mItems.size() - mTo < mLimit)&&((mTo-1) > mFrom)) {
			mTo--;
			// mTo should not be set below 0
			mTo = mTo >= 0 ? mTo : 0;
		} else {
			mCanUndo = false;
			PenLog.log("Action", "Cannot undo an action.");
		}

		return mTo;
	}

	public int redo() {
		if (mTo < mItems.size()) {
			mTo++;
		} else {
			mCanRedo = false;
			PenLog.log("Action", "Cannot redo an action.");
		}

		return mTo;
	}
	
	public boolean isAtStart(){
		return mTo<=0;
	}
	
	public ArrayList<T> getItems(){
		return mItems;
	}
}
