/*
 * An abstract pager adapter that also serves as a tab data source. Subclasses must supply the item
 * count and the view-to-object test, while the item lifecycle hooks, state saving and page
 * metadata all have do-nothing or fixed defaults. Observers registered here are called back
 * through one DataSetObservable whenever notifyDataSetChanged runs.
 */
package com.htc.lib1.cc.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib1.cc.view.tab.TabDataSource;

public abstract class PagerAdapterBase implements TabDataSource {
    /**
     * Holds every registered observer. Registering and unregistering both go straight to it.
     */
    private DataSetObservable dataSetObservable 
        = new DataSetObservable();
    // cleared once the default title implementation has been used
    boolean usesTitles = true;

    public void startUpdate(ViewGroup container) {}

    public Object instantiateItem(ViewGroup container, int position) {
        // Returns null unless a subclass overrides it to create the page object.
        return null;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {}

    public void setPrimaryItem(ViewGroup container, int position, Object object) {}

    public void finishUpdate(ViewGroup container) {}

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {}

    public int getItemPosition(Object object) {
        // Returns -1 for every object unless overridden.
        return -1;
    }

    public void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

	public abstract boolean isViewFromObject(View view, Object object);
    @Override
    abstract public int getCount();

    @Override
	public CharSequence getPageTitle(int position) {
        // Besides returning no title, the default clears usesTitles, so reading that flag shows
        // whether this default was ever called.
        usesTitles = false;
        return null;
    }

    @Override
	public int getPageType(int position) {
        // Every page reports type 0 unless overridden.
        return 0;
    }

	public float getPageWidth(int position) {
        // Every page reports a width factor of 1 unless overridden.
        return 1.f;
    }

    @Override
	public boolean usesCustomViews() {
    	// Tabs use no custom views unless a subclass says otherwise.
    	return false;
    }

    // no active widget
    @Override
	public boolean hasActiveWidget() {
        return false;
    }

	/**
	 * An empty hook for subclasses to override.
	 */
	public void onReady() {
    }
}
