package com.cyrarex.game.framework.profiler;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * ProfilerLog: times the named steps of one request and dumps them as an
 * HTML table
 *
 */
public class ProfilerLog {

    // one timed step, end stays 0 until the step ends
    private static final class Step {

        private final String description;
        private final long start = System.nanoTime();
        private long end;

        private Step(final String description) {
            this.description = description;
        }
    }

    // steps by name, in start order
    private final Map<String, Step> steps = new LinkedHashMap<>();

    /**
     * mark the start of a step
     *
     * @param name step name, used again by end
     * @param description what the step does
     */
    public void start(final String name, final String description) {
        steps.put(name, new Step(description));
    }

    /**
     * mark the end of a step
     *
     * @param name step name given to start
     */
    public void end(final String name) {
        Step step = steps.get(name);
        if (step != null) {
            step.end = System.nanoTime();
        }
    }

    /**
     * dump the steps as an HTML table, a step not ended yet is timed until now
     *
     * @return HTML table with each step's name, description and elapsed milliseconds
     */
    public String dumpHtml() {
        StringBuilder html = new StringBuilder(
                "<table class=\"profiler\"><tr><th>step</th><th>description</th><th>ms</th></tr>");
        for (Map.Entry<String, Step> entry : steps.entrySet()) {
            Step step = entry.getValue();
            long end = step.end == 0 ? System.nanoTime() : step.end;
            html.append(String.format(Locale.ROOT, "<tr><td>%s</td><td>%s</td><td>%.3f</td></tr>",
                    entry.getKey(), step.description, (end - step.start) / 1e6));
        }
        return html.append("</table>").toString();
    }
}
