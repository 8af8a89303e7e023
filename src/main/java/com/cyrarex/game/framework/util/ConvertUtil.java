package com.cyrarex.game.framework.util;

/**
 * ConvertUtil: converts loosely typed values (configuration, request
 * parameters) to Java types, with a default where the value doesn't convert
 *
 */
public final class ConvertUtil {

    private ConvertUtil() {

    }

    /**
     * convert to string
     *
     * @param value any value
     * @return the value's string, or "" for null
     */
    public static String toString(final Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * convert to int
     *
     * @param value a value whose string is an integer
     * @param defaultValue returned when the value is null or not an integer
     * @return the int value
     */
    public static int toInt(final Object value, final int defaultValue) {
        try {
            return Integer.parseInt(toString(value).trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * convert to boolean
     *
     * @param value a value whose string is "true" or "false" (any case)
     * @param defaultValue returned when the value is null or neither
     * @return the boolean value
     */
    public static boolean toBoolean(final Object value, final boolean defaultValue) {
        String text = toString(value).trim();
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(text);
        }
        return defaultValue;
    }
}
