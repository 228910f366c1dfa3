/*
 * Drop handler for the reorder list: moves a note from one position to another in the tab's
 * loader, then refills and redraws reorderAdapter if it exists.
 */
package com.htc.lucy.browsing;

class ReorderDropListener implements com.htc.lib1.cc.widget.cl
{
    final BrowsingBaseTab owner;

    ReorderDropListener(BrowsingBaseTab tab)
    {
        owner = tab;
    }

    @Override
    public void a(int from, int to)
    {
        owner.noteData.reorderNote(from, to);

        if (owner.reorderAdapter != null)
        {
            owner.reorderAdapter.setItems(owner.noteData.getNotes());
            owner.reorderAdapter.notifyDataSetChanged();
        }

    }
}
