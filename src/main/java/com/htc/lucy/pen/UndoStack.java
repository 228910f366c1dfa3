/*
 * Keeps a bounded list of states with a cursor, mPosition, whose current state is the entry just
 * before it. An anchor marks the committed entry that undo will not step back past. push cuts any
 * redo tail, evicts the oldest entry when full and appends. setCapacity or loadHistory must run
 * first, because the list starts null.
 */
package com.htc.lucy.pen;

import android.os.Handler;

import java.util.ArrayList;

public class UndoStack<T> {
	int mAnchor = -1; //Last known position of saved state
	int mPosition = 0; //Position with the history array
	int mCapacity = 0;
	boolean canRedo = false;
	boolean canUndo = false;
	ArrayList<T> mHistory = null;
	Handler timer = null;

	public UndoStack() {
	}

	public void setCapacity(int capacity) {
		mCapacity = capacity;
		mHistory = new ArrayList<T>();
	}

	public void loadHistory(ArrayList<T> list) {
		if (list == null)
			return;

		mHistory = list;
		mAnchor = mHistory.size() - 1;
		mPosition = mHistory.size();
		PenLog.debug("Action", "mFrom/mTo" + mAnchor + "/" + mPosition);
	}

	public void clear() {
		if (mHistory != null) {
			mHistory = new ArrayList<T>();
		}

		mAnchor = -1;
		mPosition = 0;
	}

	public int push(T data){
		discardAfterPosition();
		// With capacity 3, up to four entries are kept; each eviction moves the anchor down, but
		// never below 0.
		if (mHistory.size() >= mCapacity + 1) {
			mAnchor = Math.max(mAnchor - 1, 0);
			mHistory.remove(0);
		}

		mHistory.add(data);
		mPosition = mHistory.size();
		return -1;
	}

	public void discardAfterPosition() {
		int lastPosition = mHistory.size() - 1;
		for (int i = lastPosition; i >= mPosition; i--){
			mHistory.remove(i);
			PenLog.debug("Action", "i:"+i);
		}

		// Pulls the anchor forward when it trails the old last index by more than capacity; last
		// 9, anchor 2 and capacity 5 give anchor 4.
		mAnchor = (lastPosition - mAnchor > mCapacity) ? lastPosition - mCapacity : mAnchor;
	}

	public T undo() {
		T object = null;
		// Steps back only while the new current entry stays at or after the anchor and fewer than
		// capacity redo entries are pending.
		if ((mHistory.size() - mPosition) < mCapacity && (mPosition - 1) > mAnchor) {
			mPosition--;
			mPosition = mPosition >= 0 ? mPosition : 0;
			object = ((mPosition - 1 < 0) ? null : mHistory.get(mPosition-1));
		} else {
			canUndo = false;
			PenLog.debug("Action", "Cannot undo an action.");
		}
		return object;
	}

	public T redo() {
		T object = null;
		if (mPosition < mHistory.size()) {
			mPosition++;
			object = mHistory.get(mPosition-1);
		} else {
			canRedo = false;
			PenLog.debug("Action", "Cannot redo an action.");
		}

		return object;
	}

	public boolean canUndo() {
		if ((mHistory.size() - mPosition) < mCapacity && (mPosition - 1) > mAnchor) {
			canUndo = true;
		} else {
			canUndo = false;
			PenLog.debug("Action", "Cannot undo an action.");
		}
		return canUndo;
	}

	public boolean canRedo() {
		if (mPosition < mHistory.size()) {
			canRedo = true;
		} else {
			canRedo = false;
			PenLog.debug("Action", "Cannot redo an action.");
		}
		return canRedo;
	}

	public void commit() {
		discardAfterPosition();
		// The current entry becomes the anchor, so later undos stop there.
		mAnchor = (mPosition - 1);
	}

	public T getCurrent() {
		return (mPosition - 1 < 0) ? null : mHistory.get(mPosition-1);
	}

	public ArrayList<T> getHistory() {
		return mHistory;
	}
}
