// Stand-in for HTC's library class com.htc.lib1.cc.pager.PagerView: a FrameLayout that shows one page of its adapter at a time.
package com.htc.lib1.cc.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.htc.lib1.cc.view.tab.TabDataObserver;

public class PagerView extends FrameLayout {
    static final int[] LAYOUT_ATTRS = { android.R.attr.layout_gravity };

    PagerAdapterBase adapter;
    int currentItem = -1;
    TabDataObserver adapterChangeListener;
    OnPageChangeListener pageChangeListener;
    final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }
    };

    public PagerView(Context context) {
        this(context, null);
    }

    public PagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
    }

    public void setAdapter(PagerAdapterBase adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        currentItem = -1;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    public PagerAdapterBase getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows the page and tells the listener. */
    public void setCurrentItem(int item) {
        int old = currentItem;
        setCurrentItemOnly(item);
        if (pageChangeListener != null && currentItem != old) {
            pageChangeListener.onPageScrollStateChanged(1);
            pageChangeListener.onPageScrolled(currentItem, 0f, 0);
            pageChangeListener.onPageSelected(currentItem);
            pageChangeListener.onPageScrollStateChanged(0);
        }
        if (adapterChangeListener != null && currentItem != old) {
            adapterChangeListener.onPageSelected(currentItem);
        }
    }

    /** Shows the page without telling the listener. */
    public void setCurrentItemOnly(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount()) {
            return;
        }
        adapter.startUpdate(this);
        Object page = adapter.instantiateItem(this, item);
        adapter.setPrimaryItem(this, item, page);
        adapter.finishUpdate(this);
        currentItem = item;
    }

    /** The adapter's pages changed. */
    public void onDataChanged() {
        if (adapter != null && currentItem >= adapter.getCount()) {
            setCurrentItem(adapter.getCount() - 1);
        }
    }
}
