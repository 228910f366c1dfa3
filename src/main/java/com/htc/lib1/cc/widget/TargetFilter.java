/*
 * Predicate over a resolved target and its intent: true means the target passes.
 */
package com.htc.lib1.cc.widget;

import android.content.Intent;

public interface TargetFilter
{
    boolean accept(ResolvedTarget target, Intent intent);
}
