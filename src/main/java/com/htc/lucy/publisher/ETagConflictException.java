/*
 * Raised when the Drive index no longer matches the held etag.
 */
package com.htc.lucy.publisher;

/*package*/ class ETagConflictException extends Exception {
	ETagConflictException() { }
}
