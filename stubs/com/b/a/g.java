// Stand-in for the sliding-up panel library's enum com.b.a.g (the panel's states).
package com.b.a;

public enum g {
    EXPANDED, COLLAPSED, ANCHORED
}
