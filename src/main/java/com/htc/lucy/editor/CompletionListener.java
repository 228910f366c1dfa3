/*
 * Notified once an operation completes; carries no result value.
 */
package com.htc.lucy.editor;

public interface CompletionListener {
	void onComplete();
}
