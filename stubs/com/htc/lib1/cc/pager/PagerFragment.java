// Stand-in for HTC's library class com.htc.lib1.cc.pager.PagerFragment: a Fragment whose view is an HtcOverlapLayout
// holding a tab strip, a PagerView with the adapter's pages and a footer slot. The one-letter methods are the
// obfuscated build's names.
package com.htc.lib1.cc.pager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.htc.lib1.cc.view.tab.TabDataHost;
import com.htc.lib1.cc.view.tab.TabDataProvider;
import com.htc.lib1.cc.view.tab.TabStrip;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcOverlapLayout;
import com.htc.lucy.R;

public abstract class PagerFragment extends Fragment implements TabDataHost {
    PagerView pager;
    TabStrip tabs;
    View header;
    FrameLayout footerSlot;
    PagerAdapterBase adapter;
    i backHook;
    boolean enabled = true;
    boolean emptyStateHidden;

    /** Makes the adapter of the pages. */
    protected abstract PagerAdapterBase b(Context context);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        HtcOverlapLayout root = new HtcOverlapLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        tabs = new TabStrip(context);
        header = tabs;
        column.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pager = new PagerView(context);
        // a fixed id, so the child fragments find their container again after a restore
        pager.setId(R.id.lib1_pager);
        column.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        footerSlot = new FrameLayout(context);
        footerSlot.setVisibility(View.GONE);
        column.addView(footerSlot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(column);
        adapter = b(context);
        pager.setAdapter(adapter);
        tabs.viewPager = pager;
        tabs.setAdapter(adapter);
        pager.adapterChangeListener = tabs.observer;
        return root;
    }

    /** The adapter. */
    public PagerAdapterBase a() {
        return adapter;
    }

    /** Sets the hook run by i(). */
    public void a(i hook) {
        backHook = hook;
    }

    /** Puts the footer under the pages. */
    public void a(HtcFooter footer) {
        footerSlot.removeAllViews();
        footerSlot.addView(footer);
    }

    public Activity b() {
        return getActivity();
    }

    public PagerView c() {
        return pager;
    }

    public PagerView getPager() {
        return pager;
    }

    @Override
    public TabDataProvider getTabDataProvider() {
        return null;
    }

    public TabDataHost getTabs() {
        return this;
    }

    /** Lets the user switch tabs. */
    public void d() {
        enabled = true;
        tabs.setEnabled(true);
    }

    /** Stops the user switching tabs. */
    public void e() {
        enabled = false;
        tabs.setEnabled(false);
    }

    /** Selection mode: the footer shows. */
    public void f() {
        footerSlot.setVisibility(View.VISIBLE);
    }

    /** Selection mode ends: the footer hides. */
    public void g() {
        footerSlot.setVisibility(View.GONE);
    }

    /** Runs before leaving; the base has nothing to do. */
    public boolean i() {
        return false;
    }

    /** Tabs are not reordered by this stand-in; false tells the caller nothing started. */
    public boolean startReorder() {
        return false;
    }

    public void updateTabs() {
        tabs.onDataSetChanged();
    }
}
