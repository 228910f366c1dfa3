/*
 * Adapter that shows one row per entry of the main activity's result list, where each entry is a
 * SparseArray of ResolveInfo keyed by integer codes. Each row shows the icon and label of the
 * entry under key 1002 if present, else key 1003, and wires a DestCheckListener to the row's
 * checkbox. Checked states live in the activity's mCheckedState array, which the constructor sizes
 * from the result list, so getView and the listener read and write one flag per position.
 */
package com.htc.lucy.blog;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;
import com.htc.lucy.R;
import com.htc.lucy.util.Logger2;

class DestListAdapter extends BaseAdapter
{
    public DestListAdapter(PublishMainActivity activity)
    {
        this.activity=activity;
        // mResultList must be non-null here; every new adapter allocates a fresh all-false array,
        // so selections made through an earlier adapter are not carried over.
        activity.mCheckedState = new boolean[activity.mResultList.size()];
    }
    final PublishMainActivity activity;
    @Override
    public int getCount()
    {
        return activity.mResultList == null ? 0 : activity.mResultList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return activity.mResultList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return super.isEnabled(position);
    }
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        SparseArray<ResolveInfo> destinations = (SparseArray<ResolveInfo>) getItem(position);
        // A new row is inflated on every call and the recycled view argument is not used, so each
        // call builds new widgets and a new listener.
        View item = activity.mInflater.inflate(
                R.layout.common_view_share_zero_dests, null);
        HtcListItem listItem = (HtcListItem) item.findViewById(R.id.destItem);
        HtcListItemColorIcon icon = (HtcListItemColorIcon) item.findViewById(R.id.icon);
        HtcListItem1LineCenteredText destName = (HtcListItem1LineCenteredText) item.findViewById(R.id.dest);
        HtcCheckBox checkBox = (HtcCheckBox) item.findViewById(R.id.checkBut);
        // The saved state is applied before the listener is attached, so restoring it does not
        // fire DestCheckListener.
        checkBox.setChecked(activity.mCheckedState[position]);
        PackageManager packageManager = activity.getPackageManager(); 
        ResolveInfo blogDest = null;
        // get destinations ...
        int blogIdx = destinations.indexOfKey(1002);
        if (blogIdx < 0) 
        {
            blogDest = destinations.get(1003);
        }
        else
        {
            blogDest = destinations
                    .get(1002);
        }
        listItem.setLastComponentAlign(true);
        // A null blogDest makes loadIcon throw; the catch logs it, and the row is returned with no
        // icon, label or check listener.
        try
        {
            item.setTag(blogDest);
            Drawable drawable = blogDest.loadIcon(packageManager);
            icon.setColorIconImageDrawable(drawable);
            CharSequence label = blogDest.loadLabel(packageManager);
            destName.setText(label);
            checkBox.setOnCheckedChangeListener(createCheckListener(item,  position));
        }
        catch (Exception exception)
        {
            Logger2.logError(PublishMainActivity.TAG, "error:: "+exception+" position:: "+position);
        }
        
        return item;
    }
    
    /**
     * Looks up the row's checkbox again so the listener holds the same widget that getView
     * configured.
     */
    private CompoundButton.OnCheckedChangeListener createCheckListener(View item, int position)
    {
        HtcCheckBox checkBox = (HtcCheckBox) item.findViewById(R.id.checkBut);
        return new DestCheckListener(this, item, position, checkBox);
    }
}
