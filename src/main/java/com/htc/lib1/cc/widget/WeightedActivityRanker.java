/*
 * Scores resolved targets by summing matching component weights, then sorts the list in place with
 * Collections.sort using ScoredTarget's natural order. Each call rebuilds two lookup maps from the
 * targets, one by package and one by package/class. It resets every target weight to 0, then adds
 * each weight either to every target of its package (class name "*") or to the one target whose
 * key matches.
 */
package com.htc.lib1.cc.widget;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class WeightedActivityRanker implements ActivityRanker
{
    /**
     * Both maps are instance fields reused across calls and cleared at the start of sort, so they
     * reflect only the targets of the latest call.
     */
    private final Map<String, List<ScoredTarget>> activitiesByPackage = new HashMap<String, List<ScoredTarget>>();
    private final Map<String, ScoredTarget> activitiesByComponent = new HashMap<String, ScoredTarget>();

    public WeightedActivityRanker() {
        super();
    }

    @Override // com.htc.lib1.cc.widget.ActivityRanker
    public void sort(final List<Intent> intents, final List<ScoredTarget> targets, final List<ComponentWeight> weights) {
        Map<String, List<ScoredTarget>> activitiesByPackage = this.activitiesByPackage;
        activitiesByPackage.clear();
        Map<String, ScoredTarget> activitiesByComponent = this.activitiesByComponent;
        activitiesByComponent.clear();
        int count = targets.size();
        for(int i = 0; i < count; ++i) {
            ScoredTarget target = targets.get(i);
            // Reset so that weights from an earlier sort do not carry over.
            target.weight = 0;
            String packageName = target.resolveInfo.activityInfo.packageName;
            List<ScoredTarget> packageTargets = activitiesByPackage.get(packageName);
            if(packageTargets == null) {
                packageTargets = new ArrayList<ScoredTarget>();
                activitiesByPackage.put(packageName, packageTargets);
            }

            // If two targets share a package and class name, both stay in the package list, but
            // the later one replaces the earlier in the component map and only it receives
            // exact-match weights.
            packageTargets.add(target);
            // Keyed by package name and activity class name, so targets with the same class name in
            // different packages are kept apart here.
            activitiesByComponent.put(packageName + "/" + target.resolveInfo.activityInfo.name, target);
        }

        for(int i = weights.size() - 1; i >= 0; --i) {
            ComponentWeight componentWeight = weights.get(i);
            String className = componentWeight.component.getClassName();
            if(className.equals("*")) {
                // a wildcard class name adds the weight to every activity of the package
                List<ScoredTarget> packageTargets = activitiesByPackage.get(componentWeight.component.getPackageName());
                if(packageTargets != null) {
                    Iterator<ScoredTarget> iterator = packageTargets.iterator();
                    while(iterator.hasNext()) {
                        ScoredTarget target = iterator.next();
                        target.weight = target.weight + componentWeight.weight;
                    }
                }
            }
            else {
                ScoredTarget target = activitiesByComponent.get(componentWeight.component.getPackageName() + "/" + className);
                if(target != null) {
                    target.weight = target.weight + componentWeight.weight;
                }
            }
        }

        Collections.sort(targets);
    }
}
