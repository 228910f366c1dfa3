package com.htc.lucy.editor;

/**
 * Told by NoteSaver how a save went: the flag is what the save reported (saved or not).
 */
interface DirtyCheckListener {
    void onSaveFinished(boolean saved);
}
