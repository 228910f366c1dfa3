/*
 * Runs the unencrypted open-then-close pass on a note with no cipher. When NoteCipher.enabled,
 * this restores the document and then deletes the plaintext thumbnail. Exceptions are printed, not
 * rethrown.
 */
package com.htc.lucy.datamodel;

class NoteSyncTask implements Runnable {

    final LucyNoteProvider provider;
    final Note note;

    NoteSyncTask(final LucyNoteProvider provider,final  Note note) {
        this.provider = provider;
        this.note = note;
    }

    @Override
    public void run() {
        try {
            note.openResources(false, null);
            note.closeResources(false, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
