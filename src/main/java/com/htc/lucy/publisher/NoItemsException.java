/*
 * Signals that no files were queued for upload; carries the publisher.
 */
package com.htc.lucy.publisher;

class NoItemsException extends Exception {
	final GoogleDrivePublisher owner;

	NoItemsException(GoogleDrivePublisher owner) {
		this.owner = owner;
	}
}
