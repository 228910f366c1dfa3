/*
 * Generic holder for box edges and size; the public fields start null until assigned.
 */
package com.htc.doc.layoutEngine.api;

public class BoxValues<T> {
	
	public T left;
	public T top;
	public T right;
	public T bottom;
	public T width;
	public T height;
	
}
