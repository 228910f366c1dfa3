/*
 * Keeps the views and state for one recipient entry: its container, button and adapter entry, a
 * weak reference to the compose area, and a selection flag. The constructor stores the owner and
 * container before it tags the container with an int that it gets from the owner. Position and
 * slot start at -1 and are filled in later through their setters.
 */
package com.htc.lib1.cc.widget.recipientblock;

import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class RecipientViewHolder {
    /* package */ final LandingListener owner;
    /**
     * Being weak, this reference does not keep the compose area from being garbage collected.
     */
    protected WeakReference<ComposeRecipientArea> areaRef = null;
    /**
     * -1 marks these three values as not yet assigned.
     */
    protected int index = -1;
    protected int position = -1;
    protected int slot = -1;
    protected LinearLayout container = null;
    protected HtcRecipientButton button = null;
    protected RecipientEntry adapterItem = null;
    protected boolean selected = false;
    protected ImageView icon = null;

    public RecipientViewHolder(LandingListener owner, WeakReference area, LinearLayout container,
            HtcRecipientButton button, int slot, RecipientEntry adapterItem, boolean isSelected) {
        this.owner = owner;
        this.areaRef = area;
        this.container = container;
        this.button = button;
        // The constructor's slot argument goes into index; the slot field stays -1 until setSlot
        // is called.
        this.index = slot;
        this.adapterItem = adapterItem;
        // This must come after owner and container are assigned, because applyTag reads both.
        applyTag();
        this.selected = isSelected;
    }

    // Tags the container with the value the owner assigns to this holder.
    private void applyTag() {
        int pos = LandingListener.access$4600(owner, this);
        // The int is boxed to an Integer, so code that reads this tag must cast it back to
        // Integer.
        container.setTag(pos);
    }

    protected RecipientEntry getAdapterItem() {
        return adapterItem;
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    protected int getPosition() {
        return position;
    }

    protected void setSlot(int slot) {
        this.slot = slot;
    }

    protected int getSlot() {
        return slot;
    }

    protected LinearLayout getContainer() {
        return container;
    }

    protected HtcRecipientButton getButton() {
        return button;
    }

    protected boolean isSelected() {
        return selected;
    }

    protected ImageView getIcon() {
        return icon;
    }
}
