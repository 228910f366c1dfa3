/*
 * Interface with one method mapping a LayoutRect to an int index.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.LayoutRect;

public abstract interface BlockIndexer
{
	public abstract int indexOf(LayoutRect rect);
}
