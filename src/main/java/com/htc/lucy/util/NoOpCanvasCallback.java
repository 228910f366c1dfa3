/*
 * Page decorator that leaves every rendered page unchanged; captureThumbnail installs it so that
 * thumbnails are drawn without any extra decoration.
 */
package com.htc.lucy.util;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.htc.doc.layoutEngine.paging.PageDecorator;

class NoOpCanvasCallback implements PageDecorator {
    final NoteTaskManager taskManager;

    NoOpCanvasCallback(NoteTaskManager noteTaskManager) {
        this.taskManager = noteTaskManager;
    }


    @Override
    public void decorate(Canvas canvas, Rect rect, float ratio, int page) {
        // no additional decoration
    }
}
