/*
 * Second half of a load, posted by LoadNotesTask to the tab's handler. Unless the activity is gone
 * or finishing, it titles a non-root tab with the notebook name and refreshes the list. Then,
 * under syncLock, it either ends the load or clears pendingRefresh and starts another load.
 */
package com.htc.lucy.browsing;

class UpdateUiTask implements Runnable
{
    final LoadNotesTask task;

    UpdateUiTask(LoadNotesTask thread)
    {
        task = thread;
    }

    @Override
    public void run()
    {
        if (task.fragment.activity != null && !task.fragment.activity.isFinishing())
        {
            if (!task.fragment.isRoot())
            {
                task.fragment.title = task.fragment.noteData.getNoteBookName();
                // The note picker has no editable title view.
                if (task.fragment.titleView != null)
                    task.fragment.titleView.setText(task.fragment.title);
                task.fragment.titleUpdated = false;
            }
            // The refresh is skipped when a change arrived during the load, since another load
            // follows anyway.
            if (!task.fragment.pendingRefresh)
            {
                task.fragment.refreshUI2();
            }

            synchronized (BrowsingBaseTab.syncLock)
            {
                // Example: a NOTE_CHANGED during the load leaves pendingRefresh true, so this pass
                // clears it and calls startLoadingNotes, which sets syncInProgress again.
                if (!task.fragment.pendingRefresh)
                {
                    task.fragment.syncInProgress = false;
                    task.fragment.pendingRefresh = false;
                    return;
                }
                // a change arrived while loading: load again
                task.fragment.pendingRefresh = false;
            }
            task.fragment.startLoadingNotes();
        }

    }
}
