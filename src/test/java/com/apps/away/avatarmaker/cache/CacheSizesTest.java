/*
 * Checks that memory-cache entries report their size in whole kilobytes, rounded down, and that
 * PageLruCache evicts its least recently used entries once their kilobytes pass the limit given to
 * its constructor.
 */
package com.apps.away.avatarmaker.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The kilobyte sizes that the memory cache evicts by.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheSizesTest {
    /**
     * ARGB_8888 takes four bytes a pixel, so one row of count / 4 pixels holds count bytes.
     */
    static Bitmap bytes(int count) {
        return Bitmap.createBitmap(count / 4, 1, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void entriesCountWholeKilobytes() {
        assertEquals(39, new BitmapEntry(bytes(40000)).size());
        TileGrid grid = new TileGrid("face_0.png", 2, 2, 120);
        for (int i = 0; i < 4; i++) {
            grid.setTile(i / 2, i % 2, bytes(600));
        }
        assertEquals(2, grid.size());
        // a missing tile counts 20 bytes
        grid.setTile(0, 0, null);
        assertEquals(1, grid.size());
    }

    @Test
    public void leastRecentlyUsedGoesPastTheLimit() {
        PageLruCache cache = new PageLruCache(null, 100);
        cache.put("a", new BitmapEntry(bytes(40 * 1024)));
        cache.put("b", new BitmapEntry(bytes(40 * 1024)));
        cache.get("a");
        // Reading a leaves b least recent, and c brings the total to 110 KB, over 100, so b goes
        // and 70 remains.
        cache.put("c", new BitmapEntry(bytes(30 * 1024)));
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertEquals(70, cache.size());
    }
}
