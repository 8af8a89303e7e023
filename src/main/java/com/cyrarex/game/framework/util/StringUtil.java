package com.cyrarex.game.framework.util;

/**
 * StringUtil: string helpers
 *
 */
public final class StringUtil {

    private StringUtil() {

    }

    /**
     * check a string for null or empty
     *
     * @param value the string
     * @return true when the string is null or has no characters
     */
    public static boolean isNullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }
}
