/*
 * A plain mutable record of one pager item's adapter object, position, scroll flag, offset and
 * width factor.
 */
package com.htc.lib1.cc.pager;

public class ItemInfo {
    public Object object;
    public int position;
    public boolean scrolling;
    public float offset;
    public float widthFactor;
}
