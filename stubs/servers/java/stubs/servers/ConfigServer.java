/*
 * Stand-in for the app's remote config server (DDR polls it at SecureConstants.endpoint, the
 * settings entry "endpoint"), which can't be had here. It answers DDR's POST, when it carries
 * DDR's headers as DDR sends them (language, package, "self: self", "version: 14",
 * "umid: umid"), with the lines it is configured with -- a test's own call (setLines) -- one a
 * line: "<5-char key><separator><value>" (dd_sl, dd_ad, dd_sd, dd_cu, ...). It also serves the
 * pages a popup (dd_cu) shows, under "page/<name>".
 */
package stubs.servers;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServer extends StandInServer {
    private volatile List<String> lines = List.of();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    /** The polls answered, in order: the language and package each carried. */
    public final List<String> polls = new CopyOnWriteArrayList<>();

    /** The lines the next polls are answered with. */
    public void setLines(String... lines) {
        this.lines = Arrays.asList(lines);
    }

    /** Serves html as page/name and gives its address. */
    public String page(String name, String html) {
        pages.put(name, html);
        return url() + "page/" + name;
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.isEmpty() && "POST".equals(exchange.getRequestMethod())) {
            Headers h = exchange.getRequestHeaders();
            String language = h.getFirst("language"), pkg = h.getFirst("package");
            if (language == null || language.isEmpty() || pkg == null || pkg.isEmpty()
                    || !"self".equals(h.getFirst("self")) || !"14".equals(h.getFirst("version"))
                    || !"umid".equals(h.getFirst("umid"))) {
                sendText(exchange, 403, "unknown client");
                return;
            }
            polls.add(language + " " + pkg);
            sendText(exchange, 200, String.join("\n", lines) + "\n");
        } else if (path.startsWith("page/") && pages.containsKey(path.substring(5))) {
            send(exchange, 200, "text/html; charset=utf-8", pages.get(path.substring(5)).getBytes("UTF-8"));
        } else {
            sendText(exchange, 404, "not found");
        }
    }
}
