/*
 * Empty marker interface; it declares no methods for implementers to supply.
 */
package com.htc.lib1.cc.view;

public interface ViewMarker {}
