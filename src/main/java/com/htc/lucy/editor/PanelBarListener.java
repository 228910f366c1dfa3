/*
 * Told when a panel setting changes; PanelSeekListener calls it when a seek-bar drag ends.
 */
package com.htc.lucy.editor;

interface PanelBarListener
{
    void onPanelChanged();
}
