/*
 * Finishes an ElementDragTask on the editor's queue: it highlights using the task's outside
 * result, then reports completion unless the drag failed.
 */
package com.htc.lucy.editor;

class DragFinishTask implements Runnable {
    final ElementDragTask task;

    DragFinishTask(ElementDragTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.editor.highlightArea(this.task.outside, this.task.startPoint, this.task.offset);
        if (this.task.callback != null && !this.task.failed) {
            this.task.callback.onComplete();
        }
    }
}
