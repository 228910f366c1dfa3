/*
 * Runs on the thread that startLoadingNotes starts. It reloads the tab's loader for tabIndex, or
 * creates the loader on the first run, then posts UpdateUiTask.
 */
package com.htc.lucy.browsing;

class LoadNotesTask implements Runnable
{
    final BrowsingBaseTab fragment;

    LoadNotesTask(BrowsingBaseTab frag)
    {
        fragment = frag;
    }

    @Override
    public void run()
    {
 
        // Once the activity is finishing, nothing loads or posts; a null activity still loads.
        if (fragment.activity == null || !fragment.activity.isFinishing())
        {
            if (fragment.noteData != null)
            {
                fragment.noteData.switchNoteBook(fragment.tabIndex);
                fragment.noteData.loadNotes();
            }
            else
            {
                fragment.createNoteLoader();
            }
            fragment.handler.post(new UpdateUiTask(this));
        }
    }
};
