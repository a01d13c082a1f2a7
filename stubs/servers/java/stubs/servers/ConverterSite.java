/*
 * Stand-in for the third-party converter site that YouTubeTrackResolver scrapes (its address is
 * SecureConstants' siteScheme + siteSubdomain + siteDomain; settings() gives them), which can't be
 * had here. It converts YouTubeSearch's videos and speaks the resolver's entries as given:
 *   POST <search path>  a form (key=value&...) whose step is the search or the convert step.
 *       The search looks the name up among the videos; the convert converts the video named by
 *       the first field. The answer is one object of 18 "name":"value" fields (the entries' quote
 *       and separator) inside {"result":[{...}]: 0 video id, 1 status (the failed state when there
 *       is no such video), 2 this site's address JSON-escaped, 4 title, 8 the link to the video's
 *       page once converted (else the no-link value), 17 a message (the unavailable marker when
 *       there is no such video).
 *   <page path> with the link: by POST (link field) or by GET (<page path><query><link>), the
 *       page whose "download-button" points at the converted file.
 *   GET dl/<id>.wav     the converted file (the video's sound).
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConverterSite extends StandInServer {
    // YouTubeTrackResolver's entries, as given
    static final String SEARCH_PATH = "DMnf1h3XtpFcWVADgZVQZBAQQR1HaRFCGV0FftFCWdlGZtwU" + "DIyfiwyW8E1cRZVUgVwRatFQEEQTaRlUXARQf5QDEQ1SU1gA";
    static final String PAGE_PATH = "SxnflonC4EVIVRwWgNQTIsFQYFQTaRlUAJBQfpQWHc1TIgVV" + "Ud3d1tSXvNwdSJ1XgRFRfpFQWV1HaRlDSMETfxFVHQFSYtVU";
    static final String PAGE_QUERY = "CUCJisnXut1JFcAXgV1QZNAQUJQHaRlUEpETfZ1XXBwHdpAV";
    static final String LINK_KEY = "BwHJ05XCsVVcHgVUgFARbBAQQZgSaR1ULFURft1WSBATddVA";
    static final String STEP_KEY = "TVXIwFXCuNVIDYVWgVgFIsFQFIlFaR1UFZRTfllXQBlGO4FA";
    static final String SEARCH_STEP = "VdXchkiDopFcSF1CgZQFYNAQYFVHaR1UKpUQfpFWQJFTMYVB";
    static final String CONVERT_STEP = "QBHdlkyWgZFJDkFUglQEPAAQDIlGaRlXGVkRflAVRdQGL0gA";
    static final String NAME_KEY = "FYyfmwiWuFwISBlXgZ1RZpFQSRFTaRVWVIkFfl1DGcwHb1gB";
    static final String FIRST_FIELD_KEY = "FMXJ11SCoRwIGQVDgdgFdNAQTdlSaR1USEUEfpAVXZVGL0VB";
    static final String QUOTE = "DYiJ1pXXhRgcOU1CgVVEPMAQVFAHaRlXWYUTflFVQVlFatgU";
    static final String SEPARATOR = "CIyfh0HUqdlcThFWglATYNAQZFATaR1XHtERf1VDUJVTPwlW";
    static final String NO_LINK = "GAycy9HUgRweRdQDgdQEfNAQHIwGaRlXXYETftFVVBlSOkAA";
    static final String FAILED = "TxXdh4yWgFwdWhVUgJwQaNAQXFFSaR1WDRkQfxlDAYVHUlVU";
    static final String UNAVAILABLE = "VVnI1lSWsRgdPMgWgFFQMMAQFUgGaR1DFNETfdFWXdFHYtlV";

    /** A test's own call: the next search or convert request is answered 503. */
    public volatile boolean failNextSearch;
    /** A test's own call: the method the page takes; the other one is answered 302 (null: both). */
    public volatile String pageMethod;
    /** The converted videos: link to video id. */
    private final Map<String, String> converted = new ConcurrentHashMap<>();

    /** The settings entries that make this the app's converter site. */
    public Map<String, String> settings() {
        return Map.of("siteScheme", "http://", "siteSubdomain", "127.0.0.1",
                "siteDomain", url().substring("http://127.0.0.1".length()));
    }

    /** The address of the converted file of a video. */
    public String fileUrl(String videoId) {
        return url() + "dl/" + videoId + ".wav";
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (path.equals(SEARCH_PATH) && post) {
            if (failNextSearch) {
                failNextSearch = false;
                sendText(exchange, 503, "Service Unavailable");
                return;
            }
            Map<String, String> form = form(new String(body(exchange), StandardCharsets.UTF_8));
            if (SEARCH_STEP.equals(form.get(STEP_KEY))) {
                List<Catalogue.Entry> found = YouTubeSearch.find(form.getOrDefault(NAME_KEY, ""));
                answer(exchange, found.isEmpty() ? null : found.get(0));
            } else if (CONVERT_STEP.equals(form.get(STEP_KEY))) {
                Catalogue.Entry video = YouTubeSearch.video(form.getOrDefault(FIRST_FIELD_KEY, ""));
                if (video != null) converted.put(link(video), video.id);
                answer(exchange, video);
            } else {
                sendText(exchange, 400, "unknown step");
            }
        } else if (path.startsWith(PAGE_PATH)) {
            String method = pageMethod;
            if (method != null && !method.equals(exchange.getRequestMethod())) {
                sendText(exchange, 302, "");
                return;
            }
            String link = post ? form(new String(body(exchange), StandardCharsets.UTF_8)).get(LINK_KEY)
                    : path.startsWith(PAGE_PATH + PAGE_QUERY) ? path.substring((PAGE_PATH + PAGE_QUERY).length()) : null;
            String id = link == null ? null : converted.get(link);
            if (id == null) {
                sendText(exchange, 404, "no such conversion");
                return;
            }
            Catalogue.Entry video = YouTubeSearch.video(id);
            String html = "<!DOCTYPE html><html><head><title>" + video.title + "</title></head><body>\n"
                    + "<h2>" + video.title + "</h2>\n<div class=\"result\">\n"
                    + "<a class=\"btn download-button\" href=\"" + fileUrl(id) + "\">Download</a>\n"
                    + "</div></body></html>\n";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("dl/") && YouTubeSearch.video(path.substring(3).replace(".wav", "")) != null) {
            send(exchange, 200, "audio/wav", YouTubeSearch.video(path.substring(3).replace(".wav", "")).wav());
        } else {
            sendText(exchange, 404, "not found");
        }
    }

    private static String link(Catalogue.Entry video) {
        return "c" + video.id;
    }

    /** The answer's 18 fields for the video (null: no such video). */
    private void answer(HttpExchange exchange, Catalogue.Entry video) throws Exception {
        boolean done = video != null && converted.containsKey(link(video));
        Map<String, String> f = new LinkedHashMap<>();
        f.put("vid", video == null ? "" : video.id);
        f.put("status", video == null ? FAILED : "ok");
        f.put("server", url().replace("/", "\\/"));
        f.put("channel", video == null ? "" : video.artist);
        f.put("title", video == null ? "" : video.title);
        f.put("duration", video == null ? "0" : String.valueOf(video.seconds));
        f.put("format", "wav");
        f.put("quality", "128");
        f.put("link", done ? link(video) : NO_LINK);
        f.put("size", video == null ? "0" : String.valueOf(video.wav().length));
        f.put("progress", done ? "100" : "0");
        f.put("views", "0");
        f.put("lang", "en");
        f.put("country", "ZZ");
        f.put("cached", String.valueOf(done));
        f.put("expires", "3600");
        f.put("hash", video == null ? "" : Integer.toHexString(video.id.hashCode()));
        f.put("message", video == null ? UNAVAILABLE + " no such video" : done ? "ready" : "convert");
        StringBuilder text = new StringBuilder("{" + QUOTE + "result" + QUOTE + ":[{");
        String separator = "";
        for (Map.Entry<String, String> e : f.entrySet()) {
            text.append(separator).append(QUOTE).append(e.getKey()).append(QUOTE).append(':')
                    .append(QUOTE).append(e.getValue()).append(QUOTE);
            separator = SEPARATOR;
        }
        text.append("}]");
        send(exchange, 200, "application/json", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
