package com.apps.away.avatarmaker.core;

import java.util.HashMap;
import java.util.HashSet;

public class IntIdIndex {
    Integer[] ids = new Integer[0];  // distinct values of map
    HashMap map = new HashMap<String, Integer>();

    private synchronized void rebuildIdArray() {
        HashSet hs = new HashSet();
        hs.addAll(map.values());
        ids = (Integer[]) hs.toArray(new Integer[hs.size()]);
    }

    public synchronized int size() {
        return ids.length;
    }

    public synchronized int idAt(int index) {
        // An index past the end gives -1; a negative index throws.
        return ids.length > index ? ids[index] : -1;
    }

    /**
     * An id of -1 removes the key instead of storing it. Every put rebuilds ids from a HashSet,
     * so the order returned by idAt can change after any put.
     */
    public synchronized void put(String key, int id) {
        if (id != -1) {
            map.put(key, id);
        } else {
            map.remove(key);
        }

        rebuildIdArray();
    }

    public synchronized void clear() {
        map.clear();
        ids = new Integer[0];
    }
}
