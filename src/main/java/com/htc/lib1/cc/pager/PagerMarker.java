/*
 * An empty marker interface with no methods.
 */
package com.htc.lib1.cc.pager;

public interface PagerMarker {}
