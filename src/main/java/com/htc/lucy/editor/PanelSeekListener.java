/*
 * Copies seek-bar progress into the bar's mBarPos. It asks for a preview update only when the
 * value changed, and notifies the panel listener once the user stops dragging.
 */
package com.htc.lucy.editor;

import android.widget.SeekBar;

class PanelSeekListener implements SeekBar.OnSeekBarChangeListener
{
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag){
        // The previous position is kept so that an unchanged value sends no preview message.
        float mBarPos = bar.mBarPos;
        bar.mBarPos = i;
        if(bar.mPreViewHandler != null && mBarPos != bar.mBarPos){
            bar.mPreViewHandler.sendEmptyMessage(PenPanel.MSG_UPDATE_PREVIEW);
        }
    }
    public void  onStartTrackingTouch(SeekBar seekbar){}
    public void  onStopTrackingTouch(SeekBar seekbar){
        if (bar.mPanelBarListener != null){
            bar.mPanelBarListener.onPanelChanged();
        }
    }

    PanelSeekListener(PanelBar panelbar) {
        bar = panelbar;
    }
    final PanelBar bar;
}
