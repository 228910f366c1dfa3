/*
 * Logging sink with two tagged overloads: one for exceptions, one for any message object.
 */
package com.htc.lucy.sync.cloud;

public interface SyncLogger {
	void log(String tag, Exception e);
	void log(String tag, Object msg);
}
