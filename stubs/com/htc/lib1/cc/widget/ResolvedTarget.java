// Stand-in for HTC's library class com.htc.lib1.cc.widget.ResolvedTarget: resolves share intents to the activities that take them (via PackageManager).
package com.htc.lib1.cc.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResolvedTarget {
    final Context context;
    final String historyFile;
    final DataSetObservable observable = new DataSetObservable();
    List<Intent> intents;
    Set<String> hiddenPackages;
    Set<String> disabledPackages;
    boolean historyEnabled;
    final List<ResolveInfo> targets = new ArrayList<ResolveInfo>();
    final List<List<Intent>> targetIntents = new ArrayList<List<Intent>>();

    ResolvedTarget(Context context, String historyFile) {
        this.context = context;
        this.historyFile = historyFile;
    }

    public static ResolvedTarget get(Activity activity, String historyFile) {
        return new ResolvedTarget(activity, historyFile);
    }

    public List<Intent> getIntents() {
        return intents;
    }

    public Set<String> getHiddenPackages() {
        return hiddenPackages;
    }

    public Set<String> getDisabledPackages() {
        return disabledPackages;
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    public void setPackageFilters(Set<String> hidden, Set<String> disabled, boolean historyEnabled) {
        hiddenPackages = hidden;
        disabledPackages = disabled;
        this.historyEnabled = historyEnabled;
    }

    /** Resolves the intents and tells the observers. */
    public void setIntents(List<Intent> intents) {
        this.intents = intents;
        resolve();
        observable.notifyChanged();
    }

    private void resolve() {
        targets.clear();
        targetIntents.clear();
        if (intents == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        Set<String> seen = new HashSet<String>();
        for (Intent intent : intents) {
            for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
                String pkg = ri.activityInfo.packageName;
                if ((hiddenPackages != null && hiddenPackages.contains(pkg))
                        || (disabledPackages != null && disabledPackages.contains(pkg))) {
                    continue;
                }
                String key = pkg + "/" + ri.activityInfo.name;
                if (seen.add(key)) {
                    targets.add(ri);
                    targetIntents.add(new ArrayList<Intent>());
                }
                for (int i = 0; i < targets.size(); i++) {
                    ResolveInfo t = targets.get(i);
                    if (key.equals(t.activityInfo.packageName + "/" + t.activityInfo.name)) {
                        targetIntents.get(i).add(intent);
                    }
                }
            }
        }
    }

    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void removeItem(int index) {
        targets.remove(index);
        targetIntents.remove(index);
        observable.notifyChanged();
    }

    public List<Intent> getIntentsFor(ResolveInfo ri) {
        int index = targets.indexOf(ri);
        return index < 0 ? new ArrayList<Intent>() : targetIntents.get(index);
    }

    public int getCount() {
        return targets.size();
    }

    public ResolveInfo getResolveInfo(int index) {
        return targets.get(index);
    }
}
