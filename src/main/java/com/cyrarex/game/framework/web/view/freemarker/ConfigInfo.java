/*
 * Reads the template directory, the reload delay and the template file extension for FreeMarker
 * views once, when the class initializes, from the web_view_freemarker config section.
 */
package com.cyrarex.game.framework.web.view.freemarker;

import com.cyrarex.game.framework.util.ConfigUtil;
import com.cyrarex.game.framework.util.ConvertUtil;

class ConfigInfo {

    private static final String SECTION = "web_view_freemarker";
    // ----------------------------------- CONFIGURATION
    public static final String TEMPLATE_PATH = ConvertUtil.toString(ConfigUtil.getString(
            SECTION, "template_path"));
    /**
     * 0 is passed to ConvertUtil.toInt as the fallback value for the delay.
     */
    public static final int TEMPLATE_UPDATE_DELAY = ConvertUtil.toInt(ConfigUtil.getInteger(
            SECTION, "template_update_delay"), 0);
    public static final String TEMPLATE_EXT = ConvertUtil.toString(ConfigUtil.getString(
            SECTION, "template_ext"));
}
