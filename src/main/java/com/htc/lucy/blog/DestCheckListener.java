/*
 * Keeps the main activity's per-row checked flags and its list of selected destination package
 * names in step with one destination row's checkbox.
 */
package com.htc.lucy.blog;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CompoundButton;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lucy.util.Logger2;

class DestCheckListener implements CompoundButton.OnCheckedChangeListener 
{
    DestCheckListener(DestListAdapter adapter, View view, int position, HtcCheckBox checkBox)
    {
        this.adapter=adapter;
        itemView=view;
        this.position=position;
        this.checkBox=checkBox;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        // The row's tag is the ResolveInfo set by DestListAdapter.getView before this listener is
        // attached.
        ResolveInfo resolveInfo = (ResolveInfo) itemView.getTag();
        String packageName = resolveInfo.activityInfo.packageName;
        // State is read from the stored checkbox rather than from the isChecked argument;
        // createCheckListener looks up the same widget, so both agree.
        adapter.activity.mCheckedState[position] = checkBox.isChecked();
        // Unchecking removes the package; checking adds it only if absent, so the list never holds
        // the same package twice, even when the event repeats.
        if(!checkBox.isChecked())
        {
            adapter.activity.mSelectedDestList.remove(packageName);
        }
        else if(!adapter.activity.mSelectedDestList.contains(packageName))
        {
            adapter.activity.mSelectedDestList.add(packageName);
        }
        Logger2.logDebug(PublishMainActivity.TAG, ""+adapter.activity.mSelectedDestList.toString());
    }
    
    final DestListAdapter adapter;
    final View itemView;
    final int position;
    final HtcCheckBox checkBox;
}
