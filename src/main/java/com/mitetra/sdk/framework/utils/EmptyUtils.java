/*
 * True for null or zero-length text; whitespace counts as content.
 */
package com.mitetra.sdk.framework.utils;

public final class EmptyUtils {
    private EmptyUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
