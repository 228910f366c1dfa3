/*
 * Connects document events for confirmDialog and accountTemplate elements to their handlers. Each
 * handler keeps a reference to this binder and reads its context and PickerController. The alert
 * and confirmation handlers also store their responder in pendingCallback, which the dialog
 * listeners answer later.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.Context;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.api.EventBridge;

public class DialogEventBinder
{
    Context context;
    private EventBridge eventTarget;
    PickerController listener;
    /**
     * Holds one outstanding dialog request; a new alert or confirmation replaces it.
     */
    AsyncResponder pendingCallback;

    public DialogEventBinder(Context context, Document2 document, PickerController listener)
    {
        assert (document != null);
        this.context = context;
        eventTarget = (EventBridge) document;
        this.listener = listener;
        bindEvents();
    }

    public void unbindEvents()
    {
        // Passing null removes all five handlers that bindEvents registers; calling bindEvents
        // again restores them.
        eventTarget.setOnEventListener("confirmDialog", "confirmation", null);
        eventTarget.setOnEventListener("confirmDialog", "requestAlert", null);
        eventTarget.setOnEventListener("accountTemplate", "inputFocus", null);
        eventTarget.setOnEventListener("accountTemplate", "inputBlur", null);
        eventTarget.setOnEventListener("accountTemplate", "removeItem", null);
    }

    public void bindEvents()
    {
        eventTarget.setOnEventListener("accountTemplate", "inputFocus", new InputFocusHandler(this));
        eventTarget.setOnEventListener("accountTemplate", "inputBlur", new InputBlurHandler(this));
        eventTarget.setOnEventListener("accountTemplate", "removeItem", new RemoveItemHandler(this));
        eventTarget.setOnEventListener("confirmDialog", "requestAlert", new AlertHandler(this));
        eventTarget.setOnEventListener("confirmDialog", "confirmation", new ConfirmHandler(this));
    }
}
