/*
 * Adapts a TabDataProvider to ListAdapter. Counts, titles, page lookups, scroll and selection
 * calls, and observer registration all pass straight to the wrapped source. Views come from a
 * TabRenderer built with this adapter as its provider. Every row has the same view type, no item
 * object, id 0 and ids that are not stable.
 */
package com.htc.lib1.cc.view.tab;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class TabListAdapter implements ListAdapter, TabDataProvider {
	private TabDataProvider source;
	private TabRenderer renderer; 
	
	public TabListAdapter(Context context, TabDataProvider source) {
		super();
		this.source = source;
		this.renderer = new TabRenderer(context, this);
	}
	
	/**
	 * Redrawing one tab goes only to the renderer; the source is not told.
	 */
	public void invalidateItem(int idx) {
		renderer.invalidateItem(idx);
	}
	
	@Override
	public int getCount() {
		return source.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return renderer.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return 0 == getCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		// Reports every row as enabled for the list, without asking the source's isItemEnabled.
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers are registered on the source itself, so change notices come from the source,
		// and unregistering must pass the same observer object.
		source.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		source.unregisterDataSetObserver(observer);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return source.getPageTitle(position);
	}

	@Override
	public int getPageIndex(int position) {
		return source.getPageIndex(position);
	}

	@Override
	public boolean hasPages() {
		return source.hasPages();
	}

	@Override
	public boolean isItemVisible(int position) {
		return source.isItemVisible(position);
	}

	@Override
	public boolean isItemEnabled(int position) {
		return source.isItemEnabled(position);
	}

	@Override
	public void setScrollPosition(int position, int offset) {
		source.setScrollPosition(position, offset);
	}

	@Override
	public void setAllowScroll(boolean allow) {
		source.setAllowScroll(allow);
	}

	@Override
	public boolean setItemSelected(int idx, boolean selected) {
		return source.setItemSelected(idx, selected);
	}

	@Override
	public boolean isScrollable() {
		return source.isScrollable();
	}
	
}
