/*
 * Lets BitmapMemoryCache weigh each entry against its kilobyte budget.
 */
package com.apps.away.avatarmaker.cache;

/**
 * An entry of BitmapMemoryCache, sized in kilobytes.
 */
public interface Sizeable {
    int size();
}
