/*
 * A parcel factory for SavedState. createFromParcel hands the parcel and class loader to the
 * SavedState constructor, and newArray allocates a SavedState array of the requested size with
 * every slot null.
 */
package com.htc.lib1.cc.pager;

import android.os.Parcel;

import com.htc.lib1.cc.view.pager.parcel.ParcelableCreator;

final class SavedStateCreator
        implements ParcelableCreator {
    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        return createSavedState(source, loader);
    }
    @Override
    public Object[] newArray(int size) {
        return createSavedStateArray(size);
    }
    public SavedState createSavedState(Parcel source, ClassLoader loader) {
        return new SavedState(source, loader);
    }
    public SavedState[] createSavedStateArray(int size) {
        return new SavedState[size];
    }
}
