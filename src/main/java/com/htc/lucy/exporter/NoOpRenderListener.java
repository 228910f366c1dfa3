/*
 * Page decorator whose decorate method draws nothing and leaves the canvas unchanged.
 */
package com.htc.lucy.exporter;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.htc.doc.layoutEngine.paging.PageDecorator;

class NoOpRenderListener implements PageDecorator {
    final HtmlExporter exporter;

    NoOpRenderListener(HtmlExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public void decorate(Canvas canvas, Rect visible, float mScale, int page) {

    }
}
