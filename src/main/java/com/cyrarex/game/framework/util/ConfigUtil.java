package com.cyrarex.game.framework.util;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

/**
 * ConfigUtil: reads the framework's INI file, config.ini in the working
 * directory, once when the class loads
 *
 */
public final class ConfigUtil {

    private static final Ini INI = load(new File("config.ini"));

    private ConfigUtil() {

    }

    private static Ini load(final File file) {
        try {
            return new Ini(file);
        } catch (IOException ex) {
            // without the file every key is missing
            LogUtil.getLogger(ConfigUtil.class).error(ex.getMessage());
            return new Ini();
        }
    }

    /**
     * get a string value
     *
     * @param section INI section, without brackets
     * @param key key in the section
     * @return the value, or null when it is missing
     */
    public static String getString(final String section, final String key) {
        return INI.get(section, key);
    }

    /**
     * get an integer value
     *
     * @param section INI section, without brackets
     * @param key key in the section
     * @return the value, or null when it is missing or not an integer
     */
    public static Integer getInteger(final String section, final String key) {
        String value = getString(section, key);
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
