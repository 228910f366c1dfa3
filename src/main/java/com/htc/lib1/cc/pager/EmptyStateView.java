/*
 * A tab strip whose visibility follows the pager's item count after each data-set change, unless
 * the fragment has hidden the empty state.
 */
package com.htc.lib1.cc.pager;

import android.content.Context;
import android.view.View;

import com.htc.lib1.cc.view.tab.TabStrip;

class EmptyStateView extends TabStrip {
    final PagerFragment fragment;
    EmptyStateView(PagerFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }
    @Override
    public void onDataSetChanged() {
        super.onDataSetChanged();
        if(!fragment.emptyStateHidden) {
            PagerAdapterBase adapter = fragment.pager.getAdapter();
            // With no adapter, the current visibility is left as it is.
            if (adapter != null) {
                // Zero or one item hides the strip, except when a zero-count EmptyStateAdapter
                // reports more than one visible item. Two or more items show it.
                if(adapter.getCount() <= 1) {
                    if(adapter.getCount() == 0 
                            && adapter instanceof EmptyStateAdapter) {
                        setVisibility(((EmptyStateAdapter)adapter).getVisibleCount()>1? 
                                View.VISIBLE : View.GONE);
                    } else {
                        setVisibility(View.GONE);
                    }
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
