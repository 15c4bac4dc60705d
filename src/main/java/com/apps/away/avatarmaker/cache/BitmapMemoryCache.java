/*
 * Thin typed front over PageLruCache: get and put pass straight through, and the kilobyte budget
 * is fixed once, at construction.
 */
package com.apps.away.avatarmaker.cache;

/**
 * Shared cache of previews and tile grids, keyed by name. It may fill the given share of the VM's
 * memory, counted in kilobytes; the least recently used entries are evicted past that.
 */
public class BitmapMemoryCache {
    private final PageLruCache cache;

    public BitmapMemoryCache(final float memoryShare) {
        // Bytes become kilobytes before the share is applied: a 256 MB heap with share 0.125 gives
        // 262144 × 0.125 = 32768 KB.
        cache = new PageLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 1024 * memoryShare));
    }

    public Sizeable get(final String key) {
        return (Sizeable) cache.get(key);
    }

    public void put(final String key, final Sizeable value) {
        cache.put(key, value);
    }
}
