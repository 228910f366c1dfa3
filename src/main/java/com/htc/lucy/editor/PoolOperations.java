/*
 * Implements the pool's item bookkeeping directly on the fields of its ObjectPool owner.
 * attachItems must run first to install the lists. An item then moves from available to current
 * through getFirstItem or getCurrentItem, into waiting through removeItem, and back to available
 * through addItem or the bulk reset in getItems. addItem is also where a waiting caller is
 * released: it hides the wait dialog and posts message 1 to the owner's handler.
 */
package com.htc.lucy.editor;

import android.view.ViewGroup;

import com.htc.lucy.util.Logger2;

import java.util.ArrayList;

class PoolOperations implements ItemCollection {
    final ObjectPool owner;
    PoolOperations(ObjectPool ipool) {
        super();
        this.owner = ipool;
    }

    @Override
    public void attachItems(ViewGroup viewgroup, int maxSize, ArrayList itemList)
    {
        // The caller's list itself is stored as the available list, so later changes to it show in
        // the pool; the waiting list starts empty.
        this.owner.maxSize = maxSize;
        this.owner.availableItems = itemList;
        this.owner.waitingItems = new ArrayList();
        this.owner.container = viewgroup;
    }

    @Override
    public ArrayList getItems()
    {
        // Resets the pool by returning every waiting item and the current item to available,
        // skipping any already there. It logs an error if the total then differs from maxSize.
        for (Object item : this.owner.waitingItems)
        {
            if (!this.owner.availableItems.contains(item)) {
                this.owner.availableItems.add(item);
            } else {
                Logger2.logError("IPool", "IReset():Existed.");
            }
        }
        this.owner.waitingItems.clear();
        if (this.owner.currentItem != null)
        {
            if (!this.owner.availableItems.contains(this.owner.currentItem)) {
                this.owner.availableItems.add(this.owner.currentItem);
            } else {
                Logger2.logError("IPool", "IReset():Existed.");
            }
            this.owner.currentItem = null;
        }
        if (this.owner.availableItems.size() != this.owner.maxSize) {
            Logger2.logError("IPool", "ERROR:Reset():MaxSize=" + this.owner.availableItems.size());
        }
        // Returns the live list, not a copy.
        return this.owner.availableItems;
    }

    @Override
    public Object getFirstItem()
    {
        ArrayList arraylist = this.owner.availableItems;
        Object g = null;
        // An empty pool returns null and leaves currentItem as it was.
        if (arraylist.isEmpty()) {
            Logger2.logInfo("IPool", "IGetAvailable:Waiting....");

        } else {
            g = this.owner.availableItems.get(0);
            this.owner.availableItems.remove(0);
            this.owner.currentItem = g;
        }
        return g;
    }

    @Override
    public boolean hasItems()
    {
        return !this.owner.availableItems.isEmpty();
    }

    @Override
    public Object getCurrentItem()
    {
        // Takes the first available item when none is current, and can still return null if the
        // pool is empty.
        if(this.owner.currentItem == null) {
            getFirstItem();
        }
        return this.owner.currentItem;
    }

    @Override
    public void addItem(Object item)
    {
        this.owner.waitingItems.remove(item);
        if(!this.owner.availableItems.contains(item))
            this.owner.availableItems.add(item);
        // A non-null dialog means a caller was told to wait. Both branches hide the dialog and
        // post message 1; with a current item, onPrepare runs on the container first. The handler
        // must have been set by this point.
        if(this.owner.progressDialog != null) {
            owner.hideWaitDialog(owner.container);
            if(this.owner.currentItem == null)
            {
                this.owner.handler.sendEmptyMessage(1);
                Logger2.logInfo("IPool", "IReturnToAvailable()_1");
            } else
            {
            	if(this.owner.getContainer(this.owner.container) != null)
            		this.owner.onPrepare(this.owner.getContainer(this.owner.container));
                this.owner.handler.sendEmptyMessage(1);
                Logger2.logInfo("IPool", "IReturnToAvailable()_2");
            }
        }
    }

    @Override
    public void removeItem(Object obj)
    {
        // An item that is already waiting is ignored. A null argument moves the current item, if
        // any, to waiting.
        if(this.owner.waitingItems.contains(obj))
            Logger2.logInfo("IPool", "IAddToWaitPool()_Existed:" + obj);
        else
        if(obj == null){
            if(this.owner.currentItem != null)
            {
            	this.owner.waitingItems.add(this.owner.currentItem);
            	this.owner.currentItem = null;
            }
        } else
        {
        	this.owner.waitingItems.add(obj);
        }
    }

    @Override
    public void clearItems()
    {
    	// Empties all three holders but keeps maxSize, container and handler. With a nonzero
    	// maxSize, getItems then logs a size mismatch until items are attached again.
    	this.owner.currentItem = null;
    	this.owner.waitingItems.clear();
    	this.owner.availableItems.clear();
    }
}
