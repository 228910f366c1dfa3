/*
 * Lets the back key finish the tab's host activity, holding the tab only through a weak reference
 * so the listener does not keep it alive.
 */
package com.htc.lucy.browsing;

import java.lang.ref.WeakReference;

public class ActivityFinisher implements BackKeyListener
{
    WeakReference<BrowsingBaseTab> activityRef;
    public ActivityFinisher(BrowsingBaseTab ap)
    {
        activityRef = new WeakReference<BrowsingBaseTab> (ap);
    }
    @Override
    public void onBackKeyPressed()
    {
        activityRef.get().getActivity().finish();
    }
}
