/*
 * Holds the outcome of a database operation: an int state, a list of result objects and a list of
 * Integer type codes. The RESULT_TYPE constants name codes for a note, a notebook, their lists and
 * scalar kinds. Both lists are stored by reference, so changes the caller makes afterwards show
 * through getResult and getType.
 */
package com.htc.lucy.sync.data;

import java.util.List;

public class LucyOPResult {
	
	public static final int RESULT_TYPE_NONE    = 0;
	public static final int RESULT_TYPE_NOTE 	 = 1;
	public static final int RESULT_TYPE_NOTELIST = 2;
	public static final int RESULT_TYPE_NB   	 = 3;
	public static final int RESULT_TYPE_NBLIST   = 4;
	public static final int RESULT_TYPE_INT   	 = 5;
	public static final int RESULT_TYPE_LONG   	 = 6;
	public static final int RESULT_TYPE_STRING   = 7;
	public static final int RESULT_TYPE_BOOLEAN   = 8;
	public static final int RESULT_TYPE_INTLIST  = 11;
	public static final int RESULT_TYPE_STRLIST  = 12;
	
	private final int mState;
	private final List<Integer> mType;
	private List<Object> mResult;

	public LucyOPResult(final int state, final List<Object>result, final List<Integer> type) {
		mState = state;
		mResult = result;
		mType = type;
	}
	
	public int getState() {
		return mState;
	}
	
	public List<Object> getResult() {
		return mResult;
	}
	
	public List<Integer> getType() {
		return mType;
	}
}
