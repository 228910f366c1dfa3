/*
 * Generic two-value holder; the no-argument constructor leaves both values null.
 */
package com.htc.doc.layoutEngine.api;

public class Pair2<T> {
	
	public T first;
	public T second;
	
	public Pair2() { }
	
	public Pair2(T first, T second) {
		this.first = first;
		this.second = second;
	}
	
}
