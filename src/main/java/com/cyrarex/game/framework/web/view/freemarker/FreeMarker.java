package com.cyrarex.game.framework.web.view.freemarker;

import com.cyrarex.game.framework.profiler.ProfilerLog;
import com.cyrarex.game.framework.util.ConvertUtil;
import com.cyrarex.game.framework.util.LogUtil;
import com.cyrarex.game.framework.util.StringUtil;
import com.cyrarex.game.framework.web.view.View;

import freemarker.cache.FileTemplateLoader;
import freemarker.cache.MruCacheStorage;
import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * FreeMarker: this class will render freemarker template in HTML format, full
 * or partial
 *
 */
public class FreeMarker implements View {

    private static final Logger logger = LogUtil.getLogger(FreeMarker.class);
    /**
     * One shared configuration serves every FreeMarker instance. It is set up once in the static
     * block below, so a change here affects all views.
     */
    private static final Configuration conf = new Configuration();

    /**
     * These defaults make a no-argument instance render nothing until setTemplate is called,
     * because render rejects the empty path.
     */
    private Map<String, Object> map = new HashMap<>();
    private String template = "";
    private ProfilerLog profiler;

    // ------------------------------------------- CONFIGURATION BLOCK
    // create/init global template configuration
    static {
        // A failure to open the template directory is only logged. The rest of the static block
        // still runs, so class loading does not fail here.
        try {
            File path = new File(ConfigInfo.TEMPLATE_PATH);
            // load templates from the file system
            FileTemplateLoader ftl = new FileTemplateLoader(path);
            conf.setTemplateLoader(ftl);
        } catch (IOException ex) {
            logger.error(ex.getMessage());
        }

        // create/init object wrapper for freemarker
        BeansWrapper wrapper = new BeansWrapper();
        wrapper.setExposureLevel(BeansWrapper.EXPOSE_ALL);
        wrapper.setExposeFields(true);

        // set some global configuration
        conf.setCacheStorage(new MruCacheStorage(0, Integer.MAX_VALUE));
        // The value is in seconds. At 0 a template's source is checked for changes on every
        // getTemplate call.
        conf.setTemplateUpdateDelay(ConfigInfo.TEMPLATE_UPDATE_DELAY); // template update delay from configuration
        conf.setObjectWrapper(wrapper);
        // UTF-8 here matches the charset declared in the content type set by render.
        conf.setDefaultEncoding("utf-8");
        conf.setOutputEncoding("utf-8");
        conf.setLocale(Locale.US);
        // With this format 1200300 prints as "1200300", not "1,200,300", and 3.14159265 prints as
        // "3.141593" because at most six decimals are kept.
        conf.setNumberFormat("0.######"); // don't use group sign (eg: 1,200,300)
    }

    /**
     * dummy constructor, we must set template/map data after init object
     */
    public FreeMarker() {

    }

    /**
     * constructor with template path relative to the configured template
     * path, use this constructor for template with no map data, if this
     * template need map, you must call set method for it
     *
     * @param template the template path, the entire template path is
     * template_path + template
     */
    public FreeMarker(final String template) {
        // Null and empty paths are both rejected, so a view built this way always has a template
        // to render.
        if (StringUtil.isNullOrEmpty(template)) {
            throw new NullPointerException("template path for freemarker is empty");
        }

        this.template = template;
    }

    /**
     * constructor with template path relative to the configured template path
     * and profiler log object, use this constructor for template with no map
     * data
     *
     * @param template the template path, the entire template path is
     * template_path + template
     * @param profiler profiling log object
     */
    public FreeMarker(final String template, final ProfilerLog profiler) {
        if (StringUtil.isNullOrEmpty(template)) {
            throw new NullPointerException("template path for freemarker is empty");
        }

        this.template = template;
        this.profiler = profiler;
    }

    /**
     * constructor with template path and map data, the template path is
     * relative to the configured template path
     *
     * @param template template path
     * @param map map data, must not be empty
     */
    public FreeMarker(final String template, final Map<String, Object> map) {
        // A null map also ends in NullPointerException, thrown by isEmpty before the message below
        // is built.
        if (StringUtil.isNullOrEmpty(template) || map.isEmpty()) {
            throw new NullPointerException("template path or map data for freemarker is empty");
        }

        this.template = template;
        this.map = map;
    }

    /**
     * constructor with template path, map data and profiler object, the
     * template path is relative to the configured template path
     *
     * @param template template path
     * @param map map data, must not be empty
     * @param profiler profiling log object
     */
    public FreeMarker(final String template, final Map<String, Object> map,
            final ProfilerLog profiler) {
        if (StringUtil.isNullOrEmpty(template) || map.isEmpty()) {
            throw new NullPointerException("template path or map data for freemarker is empty");
        }

        this.template = template;
        this.profiler = profiler;
        this.map = map;
    }

    /**
     * set template path for freemarker view object
     *
     * @param template something like user/homepage (without extension)
     */
    public void setTemplate(final String template) {
        if (StringUtil.isNullOrEmpty(template)) {
            throw new NullPointerException("template path for freemarker is empty");
        }

        this.template = template;
    }

    /**
     * set profiler object
     *
     * @param profiler profiler object
     */
    public void setProfilerTracking(final ProfilerLog profiler) {
        this.profiler = profiler;
    }

    /**
     * set map data from controller to template
     *
     * @param map data object
     */
    public void setMap(final Map<String, Object> map) {
        // An empty map is rejected, and a null one fails on isEmpty.
        if (map.isEmpty()) {
            throw new NullPointerException("map data for freemarker is empty");
        }

        this.map = map;
    }

    /**
     * process template for view
     *
     * @param template template path without extension
     * @param map data for template
     * @param writer writer buffer
     * @param locale locale of the user
     * @throws IOException Freemarker Exception
     * @throws TemplateException Freemarker Exception
     */
    private void templateProcess(String template, final Map<String, Object> map,
            Writer writer, final Locale locale)
            throws IOException, TemplateException {
        // get template, the configured extension is appended to the path
        String path = String.format("%s.%s", template, ConfigInfo.TEMPLATE_EXT);
        // The path is the name plus the configured extension. For example, "user/homepage" with
        // extension "html" gives "user/homepage.html". FreeMarker also tries locale-specific
        // variants of that name first.
        Template tpl = conf.getTemplate(path, locale);

        // process template and put to writer
        tpl.process(map, writer);
    }

    /**
     * render partial page, template for this does not have map, it means the
     * data is fixed, such as header, footer, menu
     *
     * @param template something like user/header
     * @return partial page template HTML string
     * @throws IOException Freemarker Exception
     * @throws TemplateException Freemarker Exception
     */
    @Override
    public String renderPartial(final String template)
            throws IOException, TemplateException {
        // This uses only the given template, never this instance's template or map, and always
        // renders with Locale.US.
        try (Writer writer = new StringWriter()) {

            // do template process
            templateProcess(template, null, writer, Locale.US);

            // flush content
            writer.flush();

            // return back out as string
            return writer.toString();
        }
    }

    /**
     * render partial page with the given map data
     *
     * @param template something like user/header
     * @param map data map for rendering
     * @return partial page template HTML string
     * @throws IOException Freemarker Exception
     * @throws TemplateException Freemarker Exception
     */
    @Override
    public String renderPartial(final String template,
            final Map<String, Object> map)
            throws IOException, TemplateException {
        try (Writer writer = new StringWriter()) {
            // do templating (freemarker syntax)
            templateProcess(template, map, writer, Locale.US);

            // flush content
            writer.flush();

            // return back out as string
            return writer.toString();
        }
    }

    /**
     * render template for view
     *
     * @param request HTTP request object
     * @param response HTTP response object
     * @throws ServletException Servlet Exception
     * @throws IOException IO Exception
     */
    @Override
    public void render(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {
        if (StringUtil.isNullOrEmpty(template)) {
            throw new NullPointerException("template path for freemarker is empty");
        }

        // The content type must be set before getWriter is called, or the writer may not use
        // UTF-8.
        response.setContentType("text/html;charset=utf-8"); // header content

        // profiling
        try {
            if (profiler != null) {
                profiler.start("template_render", "freemarker template render");
            }

            // The template is rendered into a buffer first, so the response writer is only
            // opened after processing has finished and a failure can still be sent as an error.
            try (Writer writer = new StringWriter()) {
                // templating
                templateProcess(template, map, writer, request.getLocale());
                // flush content
                writer.flush();
                // render result to output
                try (PrintWriter output = response.getWriter()) {
                    output.write(writer.toString());
                    // end profiling
                    if (profiler != null) {
                        profiler.end("template_render");

                        // The profiler dump is appended after the page only when a profiler is set
                        // and the debug parameter converts to true.
                        boolean debug = ConvertUtil.toBoolean(request.getParameter(
                                "debug"), false);
                        if (debug) {
                            output.println(profiler.dumpHtml());
                        }
                    }
                }
            }
        } catch (IOException | TemplateException ex) {
            // The full stack trace goes to the log, while the client gets only the exception
            // message with status 500.
            logger.error(LogUtil.stackTrace(ex));

            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    ex.getMessage());
        }
    }
}
