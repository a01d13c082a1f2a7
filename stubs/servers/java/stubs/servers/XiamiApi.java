/*
 * Stand-in for the Xiami API (XiamiServer's base URL, XiamiConfig.BASE_URL), which can't be had here.
 * It speaks XiamiServer's request with the hidden entries as given: a POST to the base URL itself
 * carrying the app's key headers and session token, the signed parameters in the query (the page
 * among them) and a body of <prefix> query <separator> page <suffix>. It searches the Catalogue
 * for the query, answers that page as data.songs under the XL/XD/XS keys (listen_file = an audio
 * file it serves, empty for the songs it lists without a file), and answers an error status when
 * the request lacks what the code always sends. settings() gives its address and the media type
 * it takes under the entries XiamiServer reads them from.
 */
package stubs.servers;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class XiamiApi extends StandInServer {
    /** XiamiServer's address entry (XiamiConfig.BASE_URL), as given. */
    static final String BASE_URL = "C0Xc193Xrd1cFgVWgFwQPMAQU51GaRFXXURRf1gDHE1SVp1V";
    /** XiamiServer's entry (XiamiConfig.contentType) that the code sends as the request's Content-Type. */
    static final String CONTENT_TYPE = "G0HJwt3Xqd1JUdVUgZgFMoFQVR1TaRlDKJUTfxFCEI1Gc5gV";
    /** The media type this API takes: the body is the query's text. */
    public static final String MEDIA_TYPE = "text/plain; charset=utf-8";
    /** The songs it lists without a file (listen_file empty), as for a song it may not give out. */
    public static final java.util.Set<String> WITHOUT_FILE = java.util.Set.of("1002");
    // XiamiServer's entries, as given
    static final String APP_ID_KEY = "CYHdmwSUtBVdAMADgJQTRtFQRZlFaRFXFBxFfdVDHYQHPgVV";
    static final String APP_ID = "XJyc3tSXsNAcOgVWgdQTctFQY9FGaRlCSsEQf1lCDI1HIcVV";
    static final String SECRET_KEY_NAME = "VR0cqpDK/ydOENDIdDUHIxQVXVhSbBhVViSNj2yCBz6OfysN";
    static final String SECRET_KEY = "UBnD75zV/C9IUXBLjL8TpaKJKBNTfM5ZFzSClisHrFtWyzdW";
    static final String TOKEN_PREFIX = "GAycnsXUvdFJPM1WgFQFLoFQEIwHaR1UXQEQf91DUJ1HI41W";
    static final String TOKEN_SUFFIX = "WJSJiwnDodwcTNlXgN1QYpFQR9VTaRlWXoEQf1ACSBQTIogW";
    static final String BODY_PREFIX = "XN3d9tyXud1JAQAUgJATaNAQEEgHaRFXVsERftgCEsVHd9VU";
    static final String BODY_PAGE = "GYCcnwXCqRgJSBgCgdAEbpFQRJwSaRVDGREQf1VCSpFHLslV";
    static final String BODY_SUFFIX = "EQXI09XCuJFcVNlCgVlFaNAQFcVHaR1DKtkRft1DGIFGap1V";
    static final String TIME_PARAM = "DUHdxlXC6o1eWh1CghgRbpFQAMFHaRlXCBBTf5AVHI1SbxAU";
    static final String PAGE_PARAM = "UVnJypiXvZgdHIVXgRAEZBAQYBVHaR1XEVkFfh1WGIFGV5FV";
    static final String[][] FIXED_PARAMS = {
            {"GY3IxhnWtRFdDUwDghQQZBAQUNATaRFXFFBTf5FCcRFGepgW", "TdCJyx3XgZldFIFCgRlEeBAQAYlGaRlCCVhRfxVDWplSP41B"},
            {"WdXdnwyW7sleGEFWglgFctFQFQgGaRVXGBEEfpQDVBQHZ1wV", "eNnfzBnD8AlJUhVXglATfBAQCYgGaRlUXcEQflVXGUVTdpQA"},
            {"XVCcxpSX4s1dFcVUglgENsFQR9lFaRlXEF0Qf1AWHAgFMkwV", "F03c813X/Q1IOEFXgN1FNoFQT9VHaRlURMEFfd1XXZ1TOsFA"}};
    /** Songs per page. */
    public static final int PAGE_SIZE = 2;

    /** The (query, page) of each search answered, in order, e.g. "rain#2". */
    public final List<String> searches = new CopyOnWriteArrayList<>();

    /** The settings entries that make this the app's Xiami API. */
    public Map<String, String> settings() {
        return Map.of(BASE_URL, url(), CONTENT_TYPE, MEDIA_TYPE);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/logo/") && Catalogue.byId(path.substring(6).replace(".png", "")) != null) {
            send(exchange, 200, "image/png", logo(Catalogue.byId(path.substring(6).replace(".png", ""))));
        } else if (path.startsWith("/audio/") && Catalogue.byId(path.substring(7).replace(".wav", "")) != null) {
            sendFile(exchange, "audio/wav", Catalogue.byId(path.substring(7).replace(".wav", "")).wav());
        } else if (path.equals("/") && "POST".equals(exchange.getRequestMethod())) {
            search(exchange);
        } else {
            sendText(exchange, 404, "not found");
        }
    }

    private void search(HttpExchange exchange) throws Exception {
        Headers headers = exchange.getRequestHeaders();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(body(exchange), StandardCharsets.UTF_8);
        String token = headers.getFirst("X-Session-Token");
        boolean signed = query.containsKey(TIME_PARAM) && query.get(TIME_PARAM).matches("\\d+");
        for (String[] param : FIXED_PARAMS) signed &= param[1].equals(query.get(param[0]));
        if (!MEDIA_TYPE.equals(headers.getFirst("Content-Type")) || !"application/json".equals(headers.getFirst("Accept"))
                || !APP_ID.equals(headers.getFirst(APP_ID_KEY)) || !SECRET_KEY_NAME.equals(headers.getFirst("X-Secret-Key-Name"))
                || !SECRET_KEY.equals(headers.getFirst("X-Secret-Key")) || token == null
                || token.length() != TOKEN_PREFIX.length() + 32 + TOKEN_SUFFIX.length()
                || !token.startsWith(TOKEN_PREFIX) || !token.endsWith(TOKEN_SUFFIX) || !signed
                || !body.startsWith(BODY_PREFIX) || !body.endsWith(BODY_SUFFIX) || !body.contains(BODY_PAGE)) {
            sendText(exchange, 400, "bad request");
            return;
        }
        String inner = body.substring(BODY_PREFIX.length(), body.length() - BODY_SUFFIX.length());
        int split = inner.lastIndexOf(BODY_PAGE);
        String page = inner.substring(split + BODY_PAGE.length());
        if (!page.matches("\\d+") || !page.equals(query.get(PAGE_PARAM))) {
            sendText(exchange, 400, "bad page");
            return;
        }
        String q = URLDecoder.decode(inner.substring(0, split), "UTF-8");
        searches.add(q + "#" + page);
        List<Catalogue.Entry> found = Catalogue.search(q);
        JSONArray songs = new JSONArray();
        int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, found.size()); i++) {
            Catalogue.Entry e = found.get(i);
            songs.put(new JSONObject().put("song_id", e.id).put("song_name", e.title).put("artist_name", e.artist)
                    .put("album_logo", url() + "logo/" + e.id + ".png").put("listen_file", WITHOUT_FILE.contains(e.id) ? "" : url() + "audio/" + e.id + ".wav"));
        }
        JSONObject answer = new JSONObject().put("data", new JSONObject().put("songs", songs));
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The album logo: a small square in a colour of the track's own. */
    private static byte[] logo(Catalogue.Entry e) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = (e.id.hashCode() * 0x9E3779B1) & 0xffffff;
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
