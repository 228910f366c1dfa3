/*
 * Resolves icon picker ids; onIconSelected runs once a requestIcon event is handled.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.doc.layoutEngine.api.IdResolver;

public interface IconPickerCallback extends IdResolver {
	public void onIconSelected();
}
