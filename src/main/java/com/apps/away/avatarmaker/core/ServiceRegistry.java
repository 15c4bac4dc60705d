/*
 * Static class-to-instance map; get returns null for a class never put, and a repeat put replaces
 * the earlier instance.
 */
package com.apps.away.avatarmaker.core;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
    private static Map registry = new HashMap();

    public static <T> T get(Class<T> c) {
        return (T) registry.get(c);
    }

    public static void put(Object service, Class c) {
        registry.put(c, service);
    }
}
