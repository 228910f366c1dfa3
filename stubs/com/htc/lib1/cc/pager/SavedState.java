// Stand-in for HTC's library class com.htc.lib1.cc.pager.SavedState (a PagerView's saved page).
package com.htc.lib1.cc.pager;

import android.os.Parcel;
import android.view.View;

public class SavedState extends View.BaseSavedState {
    int position;

    SavedState(Parcel source, ClassLoader loader) {
        super(source);
        position = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(position);
    }
}
