/*
 * Holder for a labelled, indexed choice and whether it is selected; all three fields are public
 * and mutable, and the item keeps a reference to the main activity.
 */
package com.htc.lucy.blog;

class SelectableItem {
    public String label;
    public int index;
    public boolean selected;
    
    public SelectableItem(PublishMainActivity activity, String label, int index, boolean selected)
    {
        this.activity=activity;
        this.label = label;
        this.index = index;
        this.selected = selected;
    }
    
    final PublishMainActivity activity;
}
