package com.htc.lucy.blog;

/**
 * A label with its index and whether it is selected.
 */
class SelectableItem {
    public String label;
    public int index;
    public boolean selected;
    
    public SelectableItem(PublishMainActivity activity, String s, int i, boolean b)
    {
        this.activity=activity;
        label = s;
        index = i;
        selected = b;
    }
    
    final PublishMainActivity activity;
}
