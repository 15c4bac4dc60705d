/*
 * Adapts the raw LruCache to string keys and Sizeable values: sizeOf and entryRemoved cast and
 * forward to typed hooks. Each entry weighs what its size() reports, so maxSize is in the same
 * unit, and the removal hook does nothing here.
 */
package com.apps.away.avatarmaker.cache;

import android.support.v4.util.LruCache;

class PageLruCache extends LruCache {
    final BitmapMemoryCache cache;


    PageLruCache(BitmapMemoryCache cache, int maxSize) {
        super(maxSize);
        this.cache = cache;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOfEntry((String) key, (Sizeable) value);
    }

    protected int sizeOfEntry(final String key, final Sizeable value) {
        return value.size();
    }

    @Override
    protected void entryRemoved(final boolean evicted, final Object key, final Object oldValue, final Object newValue) {
        onEntryRemoved(evicted, (String) key, (Sizeable) oldValue, (Sizeable) newValue);
    }

    protected void onEntryRemoved(final boolean evicted, final String key, final Sizeable oldValue, final Sizeable newValue) {
    }

}
