/*
 * Starts the example server once for the whole class, fetches pages over real HTTP and checks
 * status, content type and body. The shared static server is created before any test and stopped
 * after all of them. The get helper packs each response into a three-element array so tests can
 * pick what they need. The tests cover locale-dependent rendering, the profiler table added by
 * debug=true, and template failures sent as 500 with a stack trace logged.
 */
package com.cyrarex.game.framework.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrarex.game.framework.web.view.freemarker.FreeMarker;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Renders pages through the example's servlet in embedded Jetty, over HTTP.
 */
public class ExampleServerTest {

    private static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets Jetty choose any free port, so the run does not clash with another server on
        // 8080.
        server = ExampleServer.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    // GET the path with an optional Accept-Language; returns {status, content type, body}
    private static String[] get(String path, String language) throws IOException {
        // The chosen port is only known once the server has started, so it is read back from the
        // first connector for each request.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection http = (HttpURLConnection) new URL(
                "http://localhost:" + port + path).openConnection();
        if (language != null) {
            http.setRequestProperty("Accept-Language", language);
        }
        int status = http.getResponseCode();
        // HttpURLConnection throws on getInputStream for statuses of 400 and up, so error bodies
        // are read from the error stream instead; this is how the 500 test sees the template name.
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            return new String[]{String.valueOf(status), http.getContentType(),
                new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    @Test
    public void rendersThePageInTheRequestLocale() throws IOException {
        String[] page = get("/hello?name=Ann", null);
        assertEquals("200", page[0]);
        // Spaces are removed and the value lowercased so that "text/html; charset=UTF-8" and
        // similar spellings compare equal.
        assertEquals("text/html;charset=utf-8", page[1].replace(" ", "").toLowerCase());
        assertEquals("<h1>Example</h1>\n\n<p>Hello, Ann!</p>\n<p>Welcome, Ann.</p>\n\n", page[2]);
        // Without debug=true, the name of the profiler's render step must not appear anywhere in
        // the page.
        assertFalse(page[2].contains("template_render"));

        // The same request with Accept-Language fr is expected to give the French greeting,
        // including the space before the exclamation mark.
        assertTrue(get("/hello?name=Ann", "fr")[2].contains("<p>Bonjour, Ann !</p>"));
    }

    @Test
    public void debugAppendsTheProfilerTable() throws IOException {
        String body = get("/hello?name=Ann&debug=true", null)[2];
        assertTrue(body.startsWith("<h1>Example</h1>\n\n<p>Hello, Ann!</p>"));
        // ProfilerLog writes the step name cell and then the description cell, so the row's first
        // two cells match this text.
        assertTrue(body.contains("<td>template_render</td><td>freemarker template render</td>"));
    }

    @Test
    public void aTemplateErrorIsLoggedAndSentAs500() throws IOException {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        // Captures what FreeMarker logs; the appender is removed in finally so it does not keep
        // collecting after this test.
        Logger.getLogger(FreeMarker.class).addAppender(appender);
        try {
            String[] missing = get("/missing", null);
            assertEquals("500", missing[0]);
            assertTrue(missing[2].contains("missing.html"));
            // A line starting with a tab and "at freemarker." is a stack frame, so the log holds
            // the full trace and not just the message.
            assertTrue(log.toString().contains("\tat freemarker."));

            // hello.html fails on the missing name after the template was found
            assertEquals("500", get("/hello", null)[0]);
        } finally {
            Logger.getLogger(FreeMarker.class).removeAppender(appender);
        }
    }
}
