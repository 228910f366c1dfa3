/*
 * Receives the string result of a sync request for the backup service and only logs that it
 * ignores it.
 */
package com.htc.lucy.datamodel;

import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.StringListener;

class BRSyncListener implements StringListener {
    final BRService service;
    BRSyncListener(BRService service) {
        this.service = service;
    }
    @Override
    public void onResult(String text) {
        Logger2.logInfo("BRService","sync called do nothing");
    }
}
