/*
 * Collection helpers for checks and log text that accept null. toLogString prints the size, then
 * the contents, as in "2 [a, b]".
 */
package com.netease.nimlib.util;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String toLogString(Collection<?> collection) {
        return collection == null ? "null" : collection.size() + " " + collection;
    }

    public static String join(Collection<String> parts, String separator) {
        return String.join(separator, parts);
    }
}
