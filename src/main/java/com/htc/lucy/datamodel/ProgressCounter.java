/*
 * Mutable count of finished items, shared between backup or restore steps to number each status
 * broadcast.
 */
package com.htc.lucy.datamodel;

class ProgressCounter {
    private int count;
    final BRService service;
    ProgressCounter(BRService service) {
        count = 0;
        this.service = service;
    }
    public void increment() {
        count++;
    }
    public int getCount() {
        return count;
    }
}
