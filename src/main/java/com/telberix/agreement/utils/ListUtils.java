package com.telberix.agreement.utils;

import java.util.Collection;

/**
 * Null-safe list helpers.
 */
public class ListUtils {

    /** Size of the list, 0 for null. */
    public static int getSize(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    /** True for null or an empty list. */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
