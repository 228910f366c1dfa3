/*
 * Binder that keeps a reference to the PublishService given at construction.
 */
package com.htc.lucy.publisher;

import android.os.Binder;

public class  PublishBinder extends Binder {
	final PublishService service;

	public PublishBinder(PublishService service) {
		super();
		this.service = service;
	}
}
