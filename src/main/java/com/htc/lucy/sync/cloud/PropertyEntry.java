package com.htc.lucy.sync.cloud;

import com.htc.lucy.sync.TaggedTask;

public class PropertyEntry extends TaggedTask {
	public PropertyEntry(String key, String two, String value) {
		super(key, value);
		key2 = two;
	}
	public String key2;
	public String value2;
	public Object extra;
	@Override
	public void handle(Object value) {
		if (value != null) {
			value2 = (String)value;
		}
	}
}
