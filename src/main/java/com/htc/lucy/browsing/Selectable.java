/*
 * Lets a component report whether it is currently selecting.
 */
package com.htc.lucy.browsing;

public interface Selectable
{
	public boolean isSelecting();
}
