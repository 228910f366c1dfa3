/*
 * Access-ordered map that serves as BitmapLoader's LRU memory cache, moving each evicted bitmap
 * into the owner's softCache.
 */
package com.htc.lucy.util.bitmap;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("serial")
class LruBitmapMap extends LinkedHashMap<String, Bitmap>
{
    final BitmapLoader owner;

    LruBitmapMap(BitmapLoader owner,
            int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.owner = owner;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        // Evicts once the size passes owner.cacheSize; for example, with cacheSize 20, the 21st
        // put moves the least recently used entry to softCache.
        boolean isTooMany = size() > owner.cacheSize;
        if (isTooMany) {
            owner.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
        }
        return isTooMany;
    }
}
