package com.htc.doc.layoutEngine.dialog;

import com.htc.doc.layoutEngine.api.IdResolver;

/**
 * A controller capable of resolving ids and managing pickers' lifecycle.
 */
public interface PickerController extends IdResolver {
	/**
	 * Lifecycle calls only; id lookup comes from the inherited IdResolver.
	 */
	public void hide();
	public void show();
	public void close();
	public void open();
}
