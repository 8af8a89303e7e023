package com.cyrarex.game.framework.web.view;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View: a page renderer that a controller hands its data to, either as a
 * full page written to the HTTP response or as a partial HTML string
 *
 */
public interface View {

    /**
     * render partial page without data, such as header, footer, menu
     *
     * @param template template path, relative to the configured template path
     * @return partial page HTML string
     * @throws Exception when the template can't be read or processed
     */
    String renderPartial(String template) throws Exception;

    /**
     * render partial page with the given map data
     *
     * @param template template path, relative to the configured template path
     * @param map data map for rendering
     * @return partial page HTML string
     * @throws Exception when the template can't be read or processed
     */
    String renderPartial(String template, Map<String, Object> map) throws Exception;

    /**
     * render the full page to the HTTP response
     *
     * @param request HTTP request object
     * @param response HTTP response object
     * @throws ServletException Servlet Exception
     * @throws IOException IO Exception
     */
    void render(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException;
}
