/*
 * Receives one boolean outcome; PublishServiceHandler reports through it.
 */
package com.htc.lucy.editor;

public interface BoolResultCallback {

	void onResult(boolean result);

}
