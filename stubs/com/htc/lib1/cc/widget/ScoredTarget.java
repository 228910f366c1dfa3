// Stand-in for HTC's library class com.htc.lib1.cc.widget.ScoredTarget (a share target and its weight; heavier first).
package com.htc.lib1.cc.widget;

import android.content.pm.ResolveInfo;

class ScoredTarget implements Comparable<ScoredTarget> {
    final ResolveInfo resolveInfo;
    float weight;

    ScoredTarget(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(ScoredTarget other) {
        return Float.compare(other.weight, weight);
    }
}
