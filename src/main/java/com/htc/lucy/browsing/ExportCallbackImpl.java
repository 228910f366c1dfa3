/*
 * Export listener that ignores per-page progress and, when export ends, releases the tab's
 * exporter and then closes the database manager it was given.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.exporter.ExportListener2;

import java.io.File;

class ExportCallbackImpl implements ExportListener2 {
    final BrowsingNotesTab tab;
    final LucyDBManager notebookData;
    ExportCallbackImpl(BrowsingNotesTab _tab, LucyDBManager _notebookData){
        tab = _tab;
        notebookData = _notebookData;
    }
    @Override
    public void onPageExported(File f, int pageNum, int remainingPages) {
    	
    }
    @Override
    public void onExportFinished() { 
        tab.exporter.release();
        notebookData.close();
    }
}
