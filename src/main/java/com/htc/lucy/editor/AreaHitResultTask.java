/*
 * Carries a hit result from an AreaHitTask back to the editor and passes it, with that task's two
 * points, to highlightArea.
 */
package com.htc.lucy.editor;

class AreaHitResultTask implements Runnable {
    final AreaHitTask task;
    final boolean hit;

    AreaHitResultTask(AreaHitTask task, boolean hit) {
        this.task = task;
        this.hit = hit;
    }

    @Override
    public void run() {
        this.task.editor.highlightArea(this.hit, this.task.startPoint, this.task.endPoint);
    }
}
