/*
 * Exposes a SingleDownloadTask as a CancelChecker by forwarding isCancelled to it.
 */
package com.htc.lucy.sync;

class CancelCheckerAdapter implements CancelChecker {
    final SingleDownloadTask owner;

    CancelCheckerAdapter(SingleDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean isCancelled() {
        return owner.isCancelled();
    }
}
