/*
 * Stand-in for the report endpoint Tracker sends to (http://<SecureConstants.domain>/: the settings
 * entry "domain", or the domain DDR's dd_sd line gives), which can't be had here. It records every report it receives: the query's
 * parameters (reportTracksCompleted and the conversion reports: "?action=...&message=<Base64,
 * URL-safe, no wrap>"), or the form body sendEvent posts ("message=_<text, & as _amp_>_&rqst=...").
 * The message is kept decoded. Answers 200.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportEndpoint extends StandInServer {
    public static final class Report {
        /** The parameters as sent (query or body), the message among them as sent. */
        public final Map<String, String> params;
        /** The message, decoded. */
        public final String message;

        Report(Map<String, String> params, String message) {
            this.params = params;
            this.message = message;
        }
    }

    /** The reports received, in order. */
    public final List<Report> reports = new CopyOnWriteArrayList<>();

    /** This endpoint as a report domain (host and port). */
    public String domain() {
        return url().substring("http://".length(), url().length() - 1);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(body(exchange), StandardCharsets.UTF_8);
        Map<String, String> params = parse(query != null ? query : body);
        String message = params.get("message");
        if (message != null && query != null) {
            message = new String(Base64.getUrlDecoder().decode(message), StandardCharsets.UTF_8);
        } else if (message != null && message.length() >= 2) {
            message = message.substring(1, message.length() - 1).replace("_amp_", "&");
        }
        reports.add(new Report(params, message));
        sendText(exchange, 200, "ok");
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return params;
    }
}
