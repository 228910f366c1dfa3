// Stand-in for HTC's library class com.htc.lib1.cc.pager.l: a pager adapter with one child Fragment per tab, each kept
// in the parent Fragment's child FragmentManager under the tab's tag; the page on screen is shown, the others hidden.
package com.htc.lib1.cc.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class l extends PagerAdapterBase {
    final Fragment parent;
    final List<String> tags = new ArrayList<String>();
    final List<r> tabs = new ArrayList<r>();
    String currentTag;

    public l(Fragment parent) {
        this.parent = parent;
    }

    /** Makes the Fragment of the tab. */
    public abstract Fragment a(String tag);

    /** Called when the shown tab changes. */
    public void b(String oldTag, String newTag) {
    }

    /** Whether the tabs use the alternative (China) style. */
    public boolean b() {
        return false;
    }

    public void a(String tag, r tab) {
        tags.add(tag);
        tabs.add(tab);
        notifyDataSetChanged();
    }

    /** The index of the tab, or -1. */
    public int b(String tag) {
        return tags.indexOf(tag);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = tags.get(position);
        FragmentManager fm = parent.getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            f = a(tag);
            fm.beginTransaction().add(container.getId(), f, tag).commitNowAllowingStateLoss();
        }
        return f;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        String tag = tags.get(position);
        FragmentManager fm = parent.getChildFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();
        for (String t : tags) {
            Fragment f = fm.findFragmentByTag(t);
            if (f != null) {
                if (t.equals(tag)) {
                    ft.show(f);
                } else {
                    ft.hide(f);
                }
            }
        }
        ft.commitNowAllowingStateLoss();
        if (!tag.equals(currentTag)) {
            String old = currentTag;
            currentTag = tag;
            b(old, tag);
        }
    }
}
