// Stand-in for HTC's library class com.htc.lib1.cc.view.tab.TabStrip: a horizontally scrolling row of tab titles with an
// indicator under the current one (white titles on a dark strip, the others dimmed); it follows its PagerView through a TabDataObserver.
package com.htc.lib1.cc.view.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.pager.PagerAdapterBase;
import com.htc.lib1.cc.pager.PagerView;

public class TabStrip extends HorizontalScrollView {
    public interface OnLongClickListener {
        boolean onLongClick(TabStrip strip);
    }

    /** The row of tab titles; draws the indicator. */
    public static class TabContainer extends LinearLayout {
        final Paint paint = new Paint();
        int indicatorPosition;
        float indicatorOffset;

        public TabContainer(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(0xFF4A90D9);
        }

        public void updateIndicator(int position, float offset) {
            indicatorPosition = position;
            indicatorOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(indicatorPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft() + indicatorOffset * tab.getWidth();
            float height = 4 * getResources().getDisplayMetrics().density;
            canvas.drawRect(left, getHeight() - height, left + tab.getWidth(), getHeight(), paint);
        }
    }

    final TabContainer tabContainer;
    PagerAdapterBase adapter;
    public PagerView viewPager;
    OnLongClickListener longClickListener;
    public final TabDataObserver observer = new TabDataObserver(this);

    public TabStrip(Context context) {
        this(context, null);
    }

    public TabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setBackgroundColor(0xFF263238);
        tabContainer = new TabContainer(context);
        addView(tabContainer);
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setAdapter(PagerAdapterBase adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            observer.onChanged();
        }
    }

    /** Adds a title view per page. */
    void populateTabs() {
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(0xFFFFFFFF);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null && isEnabled()) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            tab.setOnLongClickListener(new TabLongClickHandler(this));
            tabContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        updateTabStates();
    }

    /** Marks the current page's title as selected. */
    void updateTabStates() {
        int current = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tab = tabContainer.getChildAt(i);
            tab.setSelected(i == current);
            tab.setAlpha(i == current ? 1f : 0.6f);
        }
    }

    public void onDataSetChanged() {
        observer.onChanged();
    }

    static void scrollToTab(TabStrip strip, int position, int extraOffset) {
        View tab = strip.tabContainer.getChildAt(position);
        if (tab != null) {
            strip.smoothScrollTo(tab.getLeft() + extraOffset, 0);
        }
    }
}
