/*
 * Turns a parcel back into an ExportItem by handing it to ExportItem's Parcel constructor, and
 * makes typed arrays of the requested size.
 */
package com.htc.lucy.exporter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ExportItems from parcels written by ExportItem.writeToParcel.
 */
class ExportItemCreator implements Parcelable.Creator<ExportItem> {
    @Override
    public ExportItem createFromParcel(Parcel p) {
        return new ExportItem(p);
    }

    @Override
    public ExportItem[] newArray(int size) {
        return new ExportItem[size];
    }
}
