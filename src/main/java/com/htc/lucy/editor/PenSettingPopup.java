package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.htc.lib1.cc.widget.dl;
import com.htc.lucy.pen.BrushSettings;
import com.htc.lucy.pen.BrushType;

/**
 * Popup wrapping a PenPanel. popupState starts as NONE, and the first showPanelAt moves it to
 * CLOSE; after that it toggles between OPEN and CLOSE.
 */
public class PenSettingPopup extends dl {
    private PopupState popupState = PopupState.NONE;
    private PenPanel penPanel = null;
    private EditorListener editorCallback = null;

    Handler mUIHandler = null;
    TypeSelectionListener selectionListener;
    /**
     * True until preparePanel first runs. restoreLastPen sets it again so the next show or sync
     * re-posts the preview update.
     */
    private boolean needsInit = true;

    /**
     * Constructor
     * 
     * @param context
     *            ctx
     */
    public PenSettingPopup(final Context context, final Handler uiHandler) {
        super(context);
        mUIHandler = uiHandler;
        penPanel = new PenPanel(context);
        a(penPanel);
        c(penPanel.getPopupWidth());
        b(penPanel.getPopupHeight());
        d(true);
        b(true);
        a(true);
        a(new PopupDismissListener(this));

        penPanel.setPanelLayoutListener(new PanelTypeListenerAdapter(this));
    }

    public void setSelectionListener(TypeSelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Applies popup mode 2 when the flag is set, mode 4 otherwise.
     * 
     * @param flag
     *            selects the popup mode
     */
    public void setEraserSelected(boolean flag) {
        if (flag) {
            d(2);
        } else {
            d(4);
        }
    }

    public boolean isPatternReady2() {
        return penPanel.getStrokePreview().isPatternReady();
    }

    /**
     * @return current pen properties
     */
    public BrushSettings getCurPenProp() {
        return penPanel.getCurPenProp();
    }

    /**
     * @return writer pen properties
     */
    public BrushSettings getWriterProp() {
        return penPanel.getWriterProp();
    }

    /** The panel shown in this popup; the pen layer reads the chosen pen from it. */
    public PenPanel getPenPanel() {
        return penPanel;
    }

    /**
     * Set the editor callback
     * 
     * @param listener
     *            callback for pen properties editor
     */
    public void setEditorCallback(EditorListener listener) {
        this.editorCallback = listener;
    }

    /**
     * Set current state of popup property
     * 
     * @param state
     *            current popup state, could be one of OPEN, CLOSE or NONE
     * @see PenSettingPopup.popupState
     */
    public void setPopupState(PopupState state) {
        this.popupState = state;
    }

    /**
     * Get current state of popup property
     * 
     * @return current popup state, could be one of OPEN, CLOSE or NONE
     * @see PenSettingPopup.popupState
     */
    public PopupState getPopupState() {
        return popupState;
    }

    /**
     * Request to show pen settings panel
     * 
     * @param parent
     *            parent view for pen settings panel
     * @param mode
     *            the edit mode being requested to open
     */
    public void showPanelAt(View parent, PenMode mode) {
        penPanel.setCurMode(mode);

        // On the first show the state becomes CLOSE after a sync, so the check below opens the
        // panel instead of closing it.
        if (needsInit) {
            syncPenProp();
            popupState = PopupState.CLOSE;
        }

        // A null parent, or a panel that is already OPEN, takes the else branch: properties are
        // synced and the popup closes, so a second call toggles it shut.
        if (parent != null && popupState == PopupState.CLOSE) {
            popupState = PopupState.OPEN;

            if (getCurMode() == PenMode.DRAW)
                penPanel.setCurTypeIdx(penPanel.getCurDrawTypeIdx());
            else
                penPanel.setCurTypeIdx(BrushType.WRITER.ordinal());

            // The pen size value serves as the colour selection index here and as the colour index
            // passed to colorForIndex below.
            int pSelection = penPanel.getCurPenProp().getSize();
            penPanel.getPenColorAdapter().setSelectedIndex(pSelection);
            penPanel.requestPreviewRefresh();

            // Runs after the type index is set, so syncPenSelection sees the type chosen above.
            preparePanel();

            if (mode == PenMode.DRAW) {
                if (penPanel.getCurTypeIdx() == BrushType.ERASER.ordinal()) {
                    penPanel.getPenColorAdapter().setDisabled(true);
                    penPanel.setBarColor(Color.WHITE);
                } else {
                    penPanel.getPenColorAdapter().setDisabled(false);
                    penPanel.setBarColor(PenTypeAdapter.colorForIndex(penPanel.getContext(),
                            penPanel.getCurPenProp().getSize()));
                }
                b(penPanel.getPopupHeight());
                penPanel.setPenTypeVisible(true);
            } else {
                penPanel.getPenColorAdapter().setDisabled(false);
                penPanel.setBarColor(PenTypeAdapter.colorForIndex(penPanel.getContext(),
                        penPanel.getCurPenProp().getSize()));
                // The pen-type row is hidden in this mode, so its height is subtracted from the
                // popup height.
                b(penPanel.getPopupHeight() - penPanel.getPenTypeHeight());
                penPanel.setPenTypeVisible(false);
            }
            b(parent);
        } else {
            syncPenProp();
            popupState = PopupState.CLOSE;
            h();
        }
    }

    /**
     * Prepare the pen settings panel, should be called before panel being shown
     */
    public void preparePanel() {
        penPanel.syncPenSelection();

        if (needsInit) {
            penPanel.previewHandler.sendEmptyMessage(PenPanel.MSG_UPDATE_PREVIEW);
            needsInit = false;
        }
    }

    /**
     * While OPEN, the current type's properties are reset; otherwise the panel is prepared. Either
     * way editorCallback gets the current properties, so it must be set before the first show or
     * sync.
     */
    public void syncPenProp() {
        if (popupState == PopupState.OPEN) {
            penPanel.resetPenProp(penPanel.getCurTypeIdx());
        } else {
            preparePanel();
        }

        editorCallback.onPenInput(penPanel.getCurPenProp());
    }

    /**
     * Switch back from the eraser to the last used pen type
     */
    public void restoreLastPen() {
        // Acts only while the draw type is the eraser. The last pen type replaces it in both the
        // current and the draw type slots.
        if (penPanel.getCurDrawTypeIdx() == BrushType.ERASER.ordinal()) {
            int lastPenTypeIndex = penPanel.getCurLastPenTypeIdx();
            penPanel.setCurTypeIdx(lastPenTypeIndex);
            penPanel.setCurDrawTypeIdx(lastPenTypeIndex);

            needsInit = true; // reset it to re-sync pen selection
            syncPenProp();
        }
    }

    /**
     * Get current pen mode
     * 
     * @return current pen mode
     * @see PenMode
     */
    public PenMode getCurMode() {
        return penPanel.getCurMode();
    }

    /**
     * Shows the panel at parent in the current mode.
     */
    public void showAt(View parent) {
        showPanelAt(parent, getCurMode());
    }

    public boolean isShowing() {
        return g();
    }

    public void dismiss() {
        h();
    }

    public void hide() {
        h();
    }

    /**
     * Hands pen to the editor callback.
     */
    public void applyPen(View anchor, BrushSettings pen) {
        if (editorCallback != null) {
            editorCallback.onPenInput(pen);
        }
    }

    /**
     * Save the pen properties of the panel
     */
    public void clearPanel() {
        penPanel.savePenProps();
    }

    /**
     * Release the pen settings panel
     */
    public void releasePanel() {
        // After this, every method that reaches penPanel throws NullPointerException.
        if (penPanel != null) {
            penPanel = null;
        }
    }
}
