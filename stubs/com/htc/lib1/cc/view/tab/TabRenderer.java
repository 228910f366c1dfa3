// Stand-in for HTC's library class com.htc.lib1.cc.view.tab.TabRenderer (makes the title view of each tab).
package com.htc.lib1.cc.view.tab;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class TabRenderer {
    final Context context;
    final TabDataProvider provider;
    final android.util.SparseArray<View> views = new android.util.SparseArray<View>();

    TabRenderer(Context context, TabDataProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    /** Redraws the tab's view. */
    void invalidateItem(int index) {
        View v = views.get(index);
        if (v != null) {
            bind((TextView) v, index);
        }
    }

    View getView(int position, View convertView, ViewGroup parent) {
        TextView tab = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tab.setGravity(Gravity.CENTER);
        bind(tab, position);
        views.put(position, tab);
        return tab;
    }

    private void bind(TextView tab, int position) {
        tab.setText(provider.getPageTitle(position));
        tab.setEnabled(provider.isItemEnabled(position));
        tab.setVisibility(provider.isItemVisible(position) ? View.VISIBLE : View.GONE);
    }
}
