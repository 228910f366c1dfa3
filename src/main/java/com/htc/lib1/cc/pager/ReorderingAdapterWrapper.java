/*
 * Wraps the tab strip's data provider during a drag reorder, passing every call through while
 * tracking where the page that was current at creation ends up. The constructor turns the pager's
 * current index, which counts only visible items, into an index among all items. Each
 * setScrollPosition move then shifts that tracked index, and setAllowScroll(true) turns it back
 * into a visible index and hands it to the pager.
 */
package com.htc.lib1.cc.pager;

import android.database.DataSetObserver;
import android.util.Log;

import com.htc.lib1.cc.view.tab.TabDataHost;
import com.htc.lib1.cc.view.tab.TabDataProvider;

class ReorderingAdapterWrapper implements TabDataProvider {
    final PagerFragment fragment;
    private TabDataProvider wrapped;
    /**
     * The tracked page's index among all items, hidden ones included. It stays 0 if the
     * constructor loop finds no match.
     */
    private int reorderedPosition;
    ReorderingAdapterWrapper(PagerFragment fragment) {
        this.fragment = fragment;
        // The fragment's tabs must implement TabDataHost, or this cast throws.
        this.wrapped = ((TabDataHost) fragment.getTabs()).getTabDataProvider();
        final int currentPosition = this.fragment.getPager().getCurrentItem();
        // n counts hidden items too, since getCount delegates to the wrapped provider.
        final int n = this.getCount();
        int num = 0;
        // map the pager's visible index to the index among all items
        for (int i=0; i<n; i++) {
            if (this.isItemVisible(i)) {
                // For example, with items 0 to 3, item 1 hidden and currentItem 2, the loop stops
                // at i = 3, so reorderedPosition becomes 3.
                if (currentPosition == num) {
                    this.reorderedPosition = i;
                    break;
                }
                num++;
            }
        }
        Log.d("PagerFragment", "Before reorder: [" + this.reorderedPosition + "]");
    }
    @Override
    public int getCount() {
        return this.wrapped.getCount();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.wrapped.getPageTitle(position);
    }

    @Override
    public int getPageType(int position) {
        return this.wrapped.getPageType(position);
    }

    @Override
    public boolean usesCustomViews() {
        return this.wrapped.usesCustomViews();
    }

    @Override
    public boolean isItemVisible(int position) {
        return this.wrapped.isItemVisible(position);
    }
    
    @Override
	public boolean isItemEnabled(int position) {
    	return this.wrapped.isItemEnabled(position);
    }

    @Override
	public void setScrollPosition(int position, int toPosition) {
        // The wrapped provider is updated first, and the index bookkeeping below depends only on
        // the two arguments.
        this.wrapped.setScrollPosition(position, toPosition);
        Log.d("PagerFragment", "[" + this.reorderedPosition + "] " + position + "->" + toPosition);
        // A move from before the tracked item to at or after it shifts the tracked item left. With
        // tracked 3, the move 1 to 4 gives 2.
        if (position < this.reorderedPosition && toPosition >= this.reorderedPosition) {
            this.reorderedPosition--;
            Log.d("PagerFragment", "-- " + this.reorderedPosition);
        } else if (position > this.reorderedPosition && toPosition <= this.reorderedPosition) {
            this.reorderedPosition++;
            Log.d("PagerFragment", "++ " + this.reorderedPosition);
        } else if (position == this.reorderedPosition) {
            this.reorderedPosition = toPosition;
            Log.d("PagerFragment", "= " + this.reorderedPosition);
        }
    }

    @Override
    public void setAllowScroll(boolean allow) {
        if (allow) {
            // Counts the visible items up to and including the tracked one, starting at -1 to give
            // a zero-based index. With tracked 3 and item 1 hidden, the result is 2. A hidden
            // tracked item yields the index of the visible item before it.
            int num = -1;
            for (int i=0; i<=this.reorderedPosition; i++) {
                if (this.isItemVisible(i)) {
                    num++;
                }
            }
            Log.d("PagerFragment", "After reorder: [" + this.reorderedPosition + "]");
            // The pager is repositioned before the wrapped provider's setAllowScroll runs.
            this.fragment.getPager().setCurrentItemOnly(num);
        }
        // The flag is passed through for both true and false, but only true repositions the pager.
        this.wrapped.setAllowScroll(allow);
    }

    @Override
    public boolean setItemSelected(int position, boolean selected) {
        return this.wrapped.setItemSelected(position, selected);
    }

    @Override
    public boolean hasActiveWidget() {
        return this.wrapped.hasActiveWidget();
    }
}
