/*
 * Wraps one doFlatten call so it can be posted. The caller's result array is passed through for
 * doFlatten to fill, and the last argument is passed as null.
 */
package com.htc.lucy.editor;

class FlattenRunnable implements Runnable {
    final LandingActivity activity;
    final FlattenMode flattenType;
    final boolean[] flattenResults;
    final boolean flag;
    FlattenRunnable(LandingActivity act, FlattenMode type, boolean[] results, boolean flag) {
    	activity = act;
    	flattenType = type;
    	flattenResults = results;
    	this.flag = flag;
    }
    
    @Override
    public void run() {
        activity.doFlatten(flattenType, flattenResults, flag, null);
    }
}
