// Stand-in for HTC's library interface com.htc.lib1.cc.view.pager.parcel.ParcelableCreator (a Parcelable creator that gets a ClassLoader).
package com.htc.lib1.cc.view.pager.parcel;

import android.os.Parcel;

public interface ParcelableCreator {
    Object createFromParcel(Parcel source, ClassLoader loader);

    Object[] newArray(int size);
}
