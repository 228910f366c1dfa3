/*
 * Holds the state of a generic pool: available and waiting item lists, the item in use, the
 * expected size, the host container, a handler and a wait dialog. PoolOperations, returned by
 * getPoolAccessor, reads and changes these fields directly. A non-null progressDialog is what
 * tells it that a caller is waiting for an item.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.view.ViewGroup;

import com.htc.lucy.util.Logger2;

import java.util.ArrayList;

public class ObjectPool <T> {
    protected com.htc.lib1.cc.app.ProgressDialog progressDialog = null;
    protected ViewGroup container = null;
    protected ArrayList<T> availableItems = null;
    protected ArrayList<T> waitingItems = null;
    protected T currentItem = null;
    int maxSize = 0;
    protected ItemCollection<T> poolAccessor = new PoolOperations(this);
    Handler handler = null;

    /**
     * Ignores its argument and returns the stored container.
     */
    public ViewGroup getContainer(ViewGroup viewGroup){
        return container;
    }
    
    /**
     * Empty hook; addItem calls it when an item comes back while the wait dialog is up and an item
     * is current.
     */
    public void onPrepare(ViewGroup viewGroup){}

    public ItemCollection<T> getPoolAccessor() {
        return poolAccessor;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    public void showWaitDialog(ViewGroup viewgroup)
    {
        Logger2.logWarn("IPool", "Check cache pool, is mPool=null:" + 
            availableItems + "/" + currentItem + "/" + waitingItems + "/" + progressDialog);
        if(progressDialog == null) {
            progressDialog = com.htc.lib1.cc.app.ProgressDialog.a(viewgroup.getContext(), "Waiting for Available Cache....", "Waiting for Available Cache....", true, false);
        }
    }

    public void hideWaitDialog(ViewGroup viewGroup) {
        Logger2.logWarn("IPool", "hideDialog()");
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showWaitDialog build a new dialog, and stops
            // addItem from treating the pool as waited on.
            progressDialog = null;
        }
    }
}
