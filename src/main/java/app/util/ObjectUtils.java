/*
 * Static null and emptiness tests. isEmpty treats null and empty strings, collections and maps as
 * empty.
 */
package app.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null and empty checks used across the SDK.
 */
public final class ObjectUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Any other type, arrays included, counts as non-empty, so isEmpty(new int[0]) returns
        // false.
        return false;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
}
