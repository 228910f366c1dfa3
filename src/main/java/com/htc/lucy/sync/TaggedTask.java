/*
 * Abstract task carrying a public key and value, processed by subclasses through handle.
 */
package com.htc.lucy.sync;

public abstract class TaggedTask {
	
	public String key;
	public String value;
	
	public TaggedTask(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	
	public abstract void handle(Object arg);

}
