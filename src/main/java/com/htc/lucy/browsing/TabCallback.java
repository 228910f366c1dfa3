/*
 * Tag-keyed callbacks; BrowsingBaseTab stores its host activity as one.
 */
package com.htc.lucy.browsing;

interface TabCallback {

    public void registerFragmentId(String tag, int id);
    public void unregisterFragmentId(String tag);
    public void notifyDataChanged(String tag);
    
}
