/*
 * Registers the shared bitmap cache and the integer index in ServiceRegistry when the process
 * starts, before any activity; MainActivity fetches the index from there for part colours.
 */
package com.apps.away.avatarmaker;

import android.app.Application;

import com.apps.away.avatarmaker.core.IntIdIndex;
import com.apps.away.avatarmaker.core.ServiceRegistry;
import com.apps.away.avatarmaker.cache.BitmapMemoryCache;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ServiceRegistry.put(new BitmapMemoryCache(0.7f), BitmapMemoryCache.class);
        ServiceRegistry.put(new IntIdIndex(), IntIdIndex.class);
    }
}
