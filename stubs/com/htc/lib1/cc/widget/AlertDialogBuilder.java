// Stand-in for HTC's library class com.htc.lib1.cc.widget.AlertDialogBuilder: collects the settings and builds an ab (an android AlertDialog),
// a ListDialog when it shows a list.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AlertDialogBuilder {
    final Context context;
    CharSequence title;
    CharSequence message;
    View view;
    ListAdapter adapter;
    int checkedItem = -1;
    boolean singleChoice;
    DialogInterface.OnClickListener itemListener;
    CharSequence positiveText, negativeText, neutralText;
    DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
    boolean cancelable = true;
    DialogInterface.OnCancelListener cancelListener;
    DialogInterface.OnDismissListener dismissListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setTitle(int titleId) {
        return setTitle(context.getText(titleId));
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setMessage(int messageId) {
        return setMessage(context.getText(messageId));
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(textId), listener);
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(textId), listener);
    }

    public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        neutralText = context.getText(textId);
        neutralListener = listener;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        return setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, items), listener);
    }

    public AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        this.adapter = adapter;
        itemListener = listener;
        singleChoice = false;
        return this;
    }

    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_single_choice, items);
        this.checkedItem = checkedItem;
        itemListener = listener;
        singleChoice = true;
        return this;
    }

    // the obfuscated build's names for the same setters
    public AlertDialogBuilder a(int titleId) {
        return setTitle(titleId);
    }

    public AlertDialogBuilder a(CharSequence title) {
        return setTitle(title);
    }

    public AlertDialogBuilder b(int messageId) {
        return setMessage(messageId);
    }

    public AlertDialogBuilder b(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder a(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public AlertDialogBuilder a(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public AlertDialogBuilder b(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, listener);
    }

    public AlertDialogBuilder b(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    /** setView() in the obfuscated build. */
    public AlertDialogBuilder a(View view) {
        this.view = view;
        return this;
    }

    public AlertDialogBuilder a(CharSequence[] items, DialogInterface.OnClickListener listener) {
        return setItems(items, listener);
    }

    public AlertDialogBuilder a(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        return setSingleChoiceItems(items, checkedItem, listener);
    }

    public AlertDialogBuilder a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        return setAdapter(adapter, listener);
    }

    public AlertDialogBuilder a(DialogInterface.OnCancelListener listener) {
        return setOnCancelListener(listener);
    }

    public ab create() {
        final ab dialog = adapter != null ? new ListDialog(context) : new ab(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (adapter != null) {
            final ListView list = new ListView(context);
            list.setAdapter(adapter);
            if (singleChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (checkedItem >= 0) {
                    list.setItemChecked(checkedItem, true);
                }
            }
            final DialogInterface.OnClickListener listener = itemListener;
            final boolean dismissOnClick = !singleChoice;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (listener != null) {
                        listener.onClick(dialog, position);
                    }
                    if (dismissOnClick) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.listView = list;
            dialog.setView(list);
        } else if (view != null) {
            dialog.setView(view);
        }
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        if (neutralText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    public ab show() {
        ab dialog = create();
        dialog.show();
        return dialog;
    }

    /** create() in the obfuscated build. */
    public ab a() {
        return create();
    }

    /** show() in the obfuscated build. */
    public ab b() {
        return show();
    }
}
