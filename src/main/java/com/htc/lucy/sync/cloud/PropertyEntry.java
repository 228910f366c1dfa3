/*
 * TaggedTask built from key and value. handle casts a non-null result to String and stores it in
 * value2; a null result leaves value2 unchanged.
 */
package com.htc.lucy.sync.cloud;

import com.htc.lucy.sync.TaggedTask;

public class PropertyEntry extends TaggedTask {
	public PropertyEntry(String key, String fileName, String value) {
		super(key, value);
		this.fileName = fileName;
	}
	public String fileName;
	public String value2;
	public Object extra;
	@Override
	public void handle(Object value) {
		if (value != null) {
			value2 = (String)value;
		}
	}
}
