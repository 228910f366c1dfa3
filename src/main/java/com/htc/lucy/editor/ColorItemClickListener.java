/*
 * Handles a tap on a palette swatch. It selects that color index in the panel and tints the bar.
 * It then stores the current type's settings from the controls, refreshes the type and palette
 * adapters, and asks for a preview redraw.
 */
package com.htc.lucy.editor;

import android.view.View;
import android.widget.AdapterView;

import com.htc.lucy.pen.BrushType;

class ColorItemClickListener implements AdapterView.OnItemClickListener {
    final PenPanel panel;

    ColorItemClickListener(PenPanel panel) {
        this.panel = panel;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept so that a preview update is posted only when the color actually changes.
        int prevColorIdx = this.panel.penColorGrid.getSelectItemId();

        // Aligns the type grid with curTypeIdx before the settings are rebuilt.
        this.panel.setPenTypeIdx(this.panel.getCurTypeIdx());
        this.panel.setPenColorIdx(position);
        this.panel.setBarColor(PenTypeAdapter.colorForIndex(this.panel.getContext(), position));

        // Runs after setPenColorIdx, so the rebuilt settings pick up the new color index.
        this.panel.resetPenProp(this.panel.getCurTypeIdx());

        if (this.panel.getCurMode() == PenMode.DRAW) {
            this.panel.typeAdapter.setPenColors(this.panel.getPenProp(BrushType.PENCIL.ordinal()).getSize(),
                    this.panel.getPenProp(BrushType.BRUSH.ordinal()).getSize(),
                    this.panel.getPenProp(BrushType.HIGHLIGHTER.ordinal()).getSize(),
                    this.panel.getPenProp(BrushType.PEN.ordinal()).getSize());
        }
        this.panel.colorAdapter.setSelectedIndex(position);
        this.panel.colorAdapter.notifyDataSetChanged();

        if (this.panel.penColorGrid.getPreviewHandler() != null && (prevColorIdx != position)) {
            this.panel.penColorGrid.getPreviewHandler().sendEmptyMessage(PenPanel.MSG_UPDATE_PREVIEW);
        }
    }
}
