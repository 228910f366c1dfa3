/*
 * Handles a tap on a pen type cell. It saves the outgoing type's settings, switches the panel to
 * the new type and copies that type's stored values onto the controls. It then updates the
 * adapters, the bar color, the preview and the listener.
 */
package com.htc.lucy.editor;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.htc.lucy.pen.BrushType;

class TypeItemClickListener implements AdapterView.OnItemClickListener {
    final PenPanel panel;

    TypeItemClickListener(PenPanel panel) {
        this.panel = panel;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int prevTypeIdx = this.panel.penTypeGrid.getSelectItemId();

        // Must run before syncPenSelection, which overwrites the grid and bar values that
        // resetPenProp reads.
        this.panel.resetPenProp(prevTypeIdx);

        this.panel.setCurTypeIdx(position);
        this.panel.setCurDrawTypeIdx(position);
        this.panel.syncPenSelection();

        this.panel.typeAdapter.setPenColors(this.panel.getPenProp(BrushType.PENCIL.ordinal()).getSize(),
                this.panel.getPenProp(BrushType.BRUSH.ordinal()).getSize(),
                this.panel.getPenProp(BrushType.HIGHLIGHTER.ordinal()).getSize(),
                this.panel.getPenProp(BrushType.PEN.ordinal()).getSize());
        this.panel.colorAdapter.setSelectedIndex(this.panel.getCurPenProp().getSize());

        if (position == BrushType.ERASER.ordinal()) {
            this.panel.colorAdapter.setDisabled(true);
            this.panel.setBarColor(Color.WHITE);
        } else {
            this.panel.colorAdapter.setDisabled(false);
            // The bar color comes from the new type's stored color index, because syncPenSelection
            // has already set the type grid.
            this.panel.setBarColor(PenTypeAdapter.colorForIndex(this.panel.getContext(),
                    this.panel.getPenProp(this.panel.getPenTypeIdx()).getSize()));
        }
        this.panel.colorAdapter.notifyDataSetChanged();
        this.panel.typeAdapter.setSelectedIndex(position);
        this.panel.typeAdapter.notifyDataSetChanged();

        // The preview is redrawn only when the type changed.
        if (this.panel.penTypeGrid.getPreviewHandler() != null && (prevTypeIdx != position)) {
            this.panel.penTypeGrid.getPreviewHandler().sendEmptyMessage(PenPanel.MSG_UPDATE_PREVIEW);
        }

        // The listener is optional and may be null.
        if (this.panel.panelListener != null) {
            this.panel.panelListener.onTypeSelected(position);
        }
    }
}
