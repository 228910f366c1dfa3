/*
 * Two no-argument callbacks, onPrepare and onComplete, that a loading operation can invoke on its
 * caller.
 */
package com.htc.lucy.util;

public interface LoadCallback {
	void onPrepare();
	void onComplete();
}
