/*
 * Contract for a list of items shown in a container: attach a list into a view group at a given
 * width, add, remove, check for items, read the first and current ones, and clear.
 */
package com.htc.lucy.editor;

import android.view.ViewGroup;

import java.util.ArrayList;

public interface ItemCollection<T> {
    public void attachItems (ViewGroup container, int width, ArrayList<T> items);
    public void addItem(T item);
    public void removeItem(T item);
    public boolean hasItems();
    public ArrayList<T> getItems();
    public T getFirstItem();
    public T getCurrentItem();
    public void clearItems();
}
