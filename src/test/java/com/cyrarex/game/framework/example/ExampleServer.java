package com.cyrarex.game.framework.example;

import com.cyrarex.game.framework.profiler.ProfilerLog;
import com.cyrarex.game.framework.web.view.freemarker.FreeMarker;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * ExampleServer: embedded Jetty with one servlet that renders the template
 * named by the path, as a web application's controller would
 *
 */
public class ExampleServer {

    /**
     * start the example and wait for it to stop
     *
     * @param args the port, 8080 when none is given
     * @throws Exception when Jetty can't start
     */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
    }

    /**
     * start the example on a port
     *
     * @param port the port, 0 for any free one
     * @return the started server
     * @throws Exception when Jetty can't start
     */
    public static Server start(int port) throws Exception {
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(PageServlet.class, "/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * PageServlet: /hello renders templates/hello.html with the request
     * parameters, the header and the greeting partial
     *
     */
    public static class PageServlet extends HttpServlet {

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
            // the template name is the path without its leading slash
            String template = request.getPathInfo().substring(1);
            Map<String, Object> map = new HashMap<>();
            request.getParameterMap().forEach((key, values) -> map.put(key, values[0]));
            try {
                FreeMarker partials = new FreeMarker();
                map.put("header", partials.renderPartial("header"));
                map.put("greeting", partials.renderPartial("greeting", map));
            } catch (TemplateException ex) {
                throw new ServletException(ex);
            }
            new FreeMarker(template, map, new ProfilerLog()).render(request, response);
        }
    }
}
