/*
 * Renders partials from the template folder, checks the view's argument validation, and checks how
 * configuration is read. The validation test expects NullPointerException with a specific message
 * for each empty template path or data map. Configuration is read once when its class loads, from
 * config.ini in the working directory. For that reason, main is run in a fresh JVM inside a
 * temporary directory, and its printed output is checked.
 */
package com.cyrarex.game.framework.web.view.freemarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Partials, the view's own checks and the configuration it loads.
 */
public class FreeMarkerTest {

    @Test
    public void renderPartialWithoutData() throws Exception {
        assertEquals("<h1>Example</h1>\n", new FreeMarker().renderPartial("header"));
    }

    @Test
    public void renderPartialWithDataPrintsNumbersWithoutGrouping() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("count", 1200300);
        map.put("ratio", 3.14159265);
        // 1200300 must print without grouping separators, and 3.14159265 must print rounded to six
        // decimals as 3.141593.
        assertEquals("1200300 3.141593\n", new FreeMarker().renderPartial("numbers", map));
    }

    @Test
    public void emptyTemplateOrMapIsRejected() {
        Map<String, Object> empty = new HashMap<>();
        assertEquals("template path for freemarker is empty",
                assertThrows(NullPointerException.class, () -> new FreeMarker("")).getMessage());
        // A null template is rejected just like an empty one.
        assertThrows(NullPointerException.class, () -> new FreeMarker().setTemplate(null));
        assertEquals("template path or map data for freemarker is empty",
                assertThrows(NullPointerException.class,
                        () -> new FreeMarker("hello", empty)).getMessage());
        assertEquals("map data for freemarker is empty",
                assertThrows(NullPointerException.class,
                        () -> new FreeMarker().setMap(empty)).getMessage());
        // The template path check runs before the null request or response is used, as the
        // expected message shows.
        assertEquals("template path for freemarker is empty",
                assertThrows(NullPointerException.class,
                        () -> new FreeMarker().render(null, null)).getMessage());
    }

    /**
     * Prints the configuration as ConfigInfo loads it, then loads FreeMarker.
     *
     * @param args none
     */
    public static void main(String[] args) {
        // Reading these fields loads the configuration and prints it before FreeMarker is created,
        // so the values show even if the FreeMarker load fails.
        System.out.println("delay=" + ConfigInfo.TEMPLATE_UPDATE_DELAY + " path="
                + ConfigInfo.TEMPLATE_PATH);
        new FreeMarker();
        System.out.println("loaded");
    }

    // runs main in a new JVM whose working directory holds only this config.ini
    private static String loadConfig(String ini) throws Exception {
        // Each call gets its own empty directory with a templates folder, so only the given
        // config.ini is seen. Once the class has loaded in this JVM, it is never read again.
        Path dir = Files.createTempDirectory("config");
        Files.createDirectory(dir.resolve("templates"));
        Files.write(dir.resolve("config.ini"), ini.getBytes(StandardCharsets.UTF_8));
        // Uses the same java executable and class path as the test run. Merging stderr into stdout
        // lets logged errors be checked alongside the printed values.
        Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), FreeMarkerTest.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child process cannot block on a full pipe.
        String out = new String(java.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        java.waitFor();
        return out;
    }

    @Test
    public void configurationIsReadAtClassLoad() throws Exception {
        String out = loadConfig("[web_view_freemarker]\ntemplate_path = templates\n"
                + "template_update_delay = 5\n");
        // Passing the output as the assertion message shows what the child printed if the check
        // fails.
        assertTrue(out, out.contains("delay=5 path=templates\nloaded"));

        // a delay that is not an integer gives 0; a missing folder is logged and the class loads
        out = loadConfig("[web_view_freemarker]\ntemplate_update_delay = soon\n");
        assertTrue(out, out.contains("delay=0 path=\n"));
        assertTrue(out, out.contains("does not exist") && out.endsWith("loaded\n"));
    }
}
