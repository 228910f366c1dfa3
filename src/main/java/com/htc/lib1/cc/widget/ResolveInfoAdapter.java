/*
 * Lists the activities that handle a set of intents, reading every row from a ResolvedTarget
 * source tied to one history file. setFilters hands intents and package filters to that source and
 * reports zero rows until the source signals a change. AdapterDataObserver then posts a
 * DataChangeRunnable to the UI thread, which sets loaded and refreshes. The source observer is
 * added only while observerRegistered is false, by setFilters or the first outside observer, and
 * removed when an outside observer unregisters. Each row is a TextView showing an app label with
 * its icon above it.
 */
package com.htc.lib1.cc.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.htc.lib1.resource.Layout;

import java.util.List;
import java.util.Set;

public class ResolveInfoAdapter extends BaseAdapter {
    final Activity activity;
    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    private final int iconSize;
    private final int itemLayout;
    private int textAppearance;
    private final boolean largeFont;
    private final ResolvedTarget history;
    /**
     * False while the source rebuilds after new inputs; while false, getCount is 0 and
     * getResolveInfo returns null.
     */
    boolean loaded;

    public ResolveInfoAdapter(List<Intent> originalIntents, Set<String> hiddenPackages,
            Set<String> disabledPackages, Activity context, int textAppearance,
            boolean historyEnabled) {
        activity = context;
        packageManager = context.getPackageManager();
        inflater = context.getLayoutInflater();
        iconSize = context.getResources().getDimensionPixelSize(
                android.R.dimen.app_icon_size);
        itemLayout = Layout.adapteritem_resolveinfo;
        this.textAppearance = textAppearance;
        // A font scale above 1.15, e.g. 1.3, counts as large text; rows then get a single line in
        // getView.
        largeFont = context.getResources().getConfiguration().fontScale > 1.15;
        history = ResolvedTarget.get(context, "task_specific_history_file_name.xml");
        // A constructor call whose inputs match those already stored in the source starts loaded,
        // with no reload.
        setFilters(originalIntents, hiddenPackages, disabledPackages, historyEnabled);
    }

    public void setFilters(List<Intent> originalIntents, Set<String> hiddenPackages,
            Set<String> disabledPackages, boolean historyEnabled) {
        // Same input as last time: the current results stay valid.
        if (((originalIntents == null) && ((history.getIntents() == null) || history.getIntents().isEmpty()) ||
                ((originalIntents != null) && originalIntents.equals(history.getIntents()))) &&
                ((hiddenPackages == null) && ((history.getHiddenPackages() == null) || history.getHiddenPackages().isEmpty()) ||
                        ((hiddenPackages != null) && hiddenPackages.equals(history.getHiddenPackages()))) &&
                ((disabledPackages == null) && ((history.getDisabledPackages() == null) ||
                        history.getDisabledPackages().isEmpty()) ||
                        ((disabledPackages != null) && disabledPackages.equals(history.getDisabledPackages()))) &&
                (history.isHistoryEnabled() == historyEnabled)) {
            // A null argument matches a stored null or empty value, and the history flag must also
            // match; the rows then show at once.
            loaded = true;
            return;
        }
        // Registering before the inputs change lets the source's change notice reach this adapter
        // and set loaded back to true.
        if (!observerRegistered) {
            observerRegistered = true;
            history.registerObserver(observer);
        }
        // Clearing loaded and then notifying makes attached views drop the old rows while the new
        // list is built.
        loaded = false;
        notifyDataSetChanged();
        history.setPackageFilters(hiddenPackages, disabledPackages, historyEnabled);
        history.setIntents(originalIntents);
    }

    public void removeItem(int index) {
        history.removeItem(index);
    }

    public List<Intent> getIntentsFor(ResolveInfo ri) {
        return history.getIntentsFor(ri);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True while this.observer is registered with the source; it keeps setFilters and
     * registerDataSetObserver from adding it twice.
     */
    private boolean observerRegistered = false;

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        if (!observerRegistered) {
            observerRegistered = true;
            history.registerObserver(this.observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // One outside unregister removes the source observer, whatever other outside observers
        // remain.
        if (observerRegistered) {
            observerRegistered = false;
            history.unregisterObserver(this.observer);
        }
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return loaded ? history.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getResolveInfo(position);
    }

    public ResolveInfo getResolveInfo(int position) {
        // An unloaded adapter or an out-of-range position gives null rather than an exception;
        // getItemId and getView rely on this.
        return (loaded) && (position >= 0) && (position < getCount()) ? history
                .getResolveInfo(position) : null;
    }

    @Override
    public long getItemId(int position) {
        ResolveInfo r = getResolveInfo(position);
        // The id is the hash of "package/activity", so an activity keeps its id when rows move, as
        // hasStableIds promises; a missing row gives -1.
        return r == null ? -1 : (r.activityInfo.packageName + "/" + r.activityInfo.name)
                .hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResolveInfo info = getResolveInfo(position);
        View view = convertView;
        if (info != null) {
            CharSequence label = info.loadLabel(packageManager);
            Drawable icon = info.loadIcon(packageManager);
            icon.setBounds(0, 0, iconSize, iconSize);
            // When no TextView can be reused, a fresh row is inflated; line limit and text style
            // are set only then, and reused rows keep theirs.
            if (!(view instanceof TextView)) {
                view = inflater.inflate(itemLayout, parent, false);
                if (largeFont) {
                    ((TextView) view).setLines(1);
                }
                ((TextView) view).setTextAppearance(activity, textAppearance);
            }
            // The item layout's root must be a TextView for this cast to hold.
            TextView text = (TextView) view;
            text.setText(label);
            text.setCompoundDrawables(null, icon, null, null);
        }
        // With no row info, the view passed in comes back unchanged, which may be null.
        return view;
    }

    /**
     * This single instance is the one added to and removed from the source.
     */
    private final DataSetObserver observer = new AdapterDataObserver(this);
}
