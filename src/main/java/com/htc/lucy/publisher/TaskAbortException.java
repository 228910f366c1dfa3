/*
 * Checked exception that carries the HtcSharePublisher whose task was aborted, so handlers can
 * reach it.
 */
package com.htc.lucy.publisher;

class TaskAbortException extends Exception {
    TaskAbortException(HtcSharePublisher t) {
        this.task = t;
    }
    final HtcSharePublisher task;
}
