/*
 * Stand-in for the Jamendo relay (the "intermediate server" JMS talks to), which can't be had
 * here. It speaks JMS's protocol with the hidden entries as given: the time request answers
 * Base64(time x 33 XOR secret key); the search request is a gzipped body of seven
 * "<letters><kv separator><value>" parameters joined by the parameter separator, the first being
 * the Base64 target URL, whose query it searches in the Catalogue; the answer is gzipped JSON
 * under the result keys, or an error under the error keys. It also serves the catalogue's audio.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

public class JamendoRelay extends StandInServer {
    // JMS's entries, as given
    public static final String INTERMEDIATE_SERVER = "X1HdwtnWpBgJVVgCgZQTYBAQDEgSaRVWWM0Ff5VVEcwGbl1V";
    static final String SEARCH_PATH = "VdScxhnWgBQdSRVDgZVTZBAQUB1TaR1UFVEFf9lWHQgHbd1V";
    static final String TRACKS_PATH = "GIifgoXU9E1cWVVWghwRPAAQYNgSaR1DFZEFftAXRdlSY5gA";
    static final String SECRET_KEY = "TVbkmwCR9K1AHCKGwPsUVBETADVKeSWHZnUMs2iEzYSFAsHJ" + "$" + "fZmE4sSSuCCJIT0InONDiNFXLAfDgGrZVENNa58KTxOIYseB";
    static final String KV_SEPARATOR = "WZHc2lXX4cAJRdwXgZwQeBAQAElHaRlDFZBEftQWAEVTIw1V";
    static final String PARAM_SEPARATOR = "GAXIlsnD7M1dUBACgJQQIMAQTRwTaRlWVcEQfd1WRJFSLwQV";
    static final String DIRECT_BASE = "UVifx5SWqdAdDcVDglQEaNAQT5lGaR1UGBxQfxFCHYwTIoAA"
            + "UBCd3lCD7AweEEFDgVwQLMAQWN1TaRFCAFhQfdVXBslFIwgU" + "RNnc3xyXhFleDAgXgN1QdBAQX91SaRlWCJREfxFVTNAGI01V";
    static final String[] SEARCH_KEYS = {
            "eVCcztXCqtFdBAlWgFQEbNAQTdFTaR1DGd0EftwXUV1FZlVV", "UVXcisSU/QVcEUAWgVwRLsFQQNlHaR1WEJBFflFWXNlGMkVU",
            "fdCcm0HDrR1JBIlXgFAQZpFQV5lSaRlDFtEQftgWUFAGLYFA", "TF3f2BHUsNVcVBlXglwQKMAQYVVGaR1DScEFf5QCQNFSLklV",
            "CInJmEnC8c1cUZFWgBARMoFQZZAGaRFXSAERf11WUJ1Sfd1B"};
    static final String TOP_TRACKS = "QxXJzlSX8Y1JAQADgJgFIoFQCAlSaR1XDZBTfZ1XGQlHU9lW" + "SR3c393WhJ1IGQwWgJgENsFQCQAGaRlDBdxQfpQWRpFSPsAV";
    static final String SUFFIX = "EYyIw9HWuZwITJAXghgEatFQZ91TaRlDGJxFf5gWAQAGLoAA";
    static final String RESULTS = "WdXdnwyW7sleGEFWglgFctFQFQgGaRVXGBEEfpQDVBQHZ1wV";
    static final String ID = "BwHJ05XCsVVcHgVUgFARbBAQQZgSaR1ULFURft1WSBATddVA";
    static final String NAME = "WVCdytXWqBQdSVAWgVgFIsFQVJgHaRFCRcUEf5QWTtFTV1AV";
    static final String ARTIST = "fJnIw5SU/Q1cAcQDglgRQBAQZB1GaRlXLdRTfxwDcZlHPclU";
    static final String ALBUM = "WBHc8lSW6UleEIFCgF1FcNAQSFlHaR1WRIRQf1AXGIVTYl1W";
    static final String DURATION = "DUid9hXDvNFdAglXghAQdBAQU51HaRlXEdRRf5VVVdQGa11W";
    static final String AUDIO = "WJXc293XgRFcShFUgNwFYBAQZZAGaRlWVMkFfZlDQV1HOwwU";
    static final String ERROR = "W1nIxFnX4E1JEMVXgJATYpFQRB1SaRlXQIERf9VVWFgHcpVU";
    static final String ERROR_MESSAGE = "EUCJ3hHU4cldEQFUgJFRdBAQE4VHaRFXRcxEfx1DddAHIg1V";

    /** A test's own call: the next search answers this error message. */
    public volatile String failNextSearch;
    /** A test's own call: while set, a search waits for the latch before it answers. */
    public volatile java.util.concurrent.CountDownLatch holdSearches;
    /** A test's own call: while set, audio requests answer 500 (the file server fails). */
    public volatile boolean failAudio;
    /** The queries searched, in order. */
    public final List<String> queries = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals(SEARCH_PATH)) {
            long now = System.currentTimeMillis();
            now += TimeZone.getDefault().getOffset(now);
            sendText(exchange, 200, Base64.getEncoder().encodeToString(xor(String.valueOf(now * 33).getBytes())));
        } else if (path.equals(TRACKS_PATH) && "POST".equals(exchange.getRequestMethod())) {
            search(exchange, new String(gunzip(body(exchange)), StandardCharsets.UTF_8));
        } else if (path.startsWith("audio/") && failAudio) {
            sendText(exchange, 500, "audio unavailable");
        } else if (path.startsWith("audio/") && Catalogue.byId(path.substring(6).replace(".wav", "")) != null) {
            sendFile(exchange, "audio/wav", Catalogue.byId(path.substring(6).replace(".wav", "")).wav());
        } else {
            sendText(exchange, 404, "not found");
        }
    }

    private void search(HttpExchange exchange, String body) throws Exception {
        String[] params = body.split(PARAM_SEPARATOR);
        String[] values = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            int kv = params[i].indexOf(KV_SEPARATOR);
            values[i] = kv < 0 ? null : URLDecoder.decode(params[i].substring(kv + KV_SEPARATOR.length()), "UTF-8");
        }
        java.util.concurrent.CountDownLatch hold = holdSearches;
        if (hold != null) hold.await(20, java.util.concurrent.TimeUnit.SECONDS);
        JSONObject answer = new JSONObject();
        String error = failNextSearch;
        failNextSearch = null;
        String target = null;
        if (error == null && (values.length != 7 || values[0] == null || requestTime(values[1]) < 0)) {
            error = "malformed request";
        } else if (error == null) {
            target = new String(Base64.getUrlDecoder().decode(values[0]), StandardCharsets.UTF_8);
            if (!target.startsWith(DIRECT_BASE)) error = "unknown target";
        }
        if (error != null) {
            answer.put(ERROR, new JSONObject().put(ERROR_MESSAGE, error));
        } else {
            String rest = target.substring(DIRECT_BASE.length());
            List<Catalogue.Entry> found = Catalogue.TRACKS;
            if (!rest.equals(TOP_TRACKS)) {
                for (String key : SEARCH_KEYS) if (rest.startsWith(key)) rest = rest.substring(key.length());
                if (rest.endsWith(SUFFIX)) rest = rest.substring(0, rest.length() - SUFFIX.length());
                String query = URLDecoder.decode(rest, "UTF-8");
                queries.add(query);
                found = Catalogue.search(query);
            }
            JSONArray results = new JSONArray();
            for (Catalogue.Entry e : found) {
                results.put(new JSONObject().put(ID, e.id).put(NAME, e.title).put(ARTIST, e.artist)
                        .put(ALBUM, e.album).put(DURATION, e.seconds).put(AUDIO, url() + "audio/" + e.id + ".wav"));
            }
            answer.put(RESULTS, results);
        }
        send(exchange, 200, "application/octet-stream", gzip(answer.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The request's own time (x 47, XOR the secret key, Base64), or -1 when it isn't one. */
    private static long requestTime(String value) {
        try {
            long t = Long.parseLong(new String(xor(Base64.getMimeDecoder().decode(value))).trim());
            return t % 47 == 0 ? t / 47 : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] key = SECRET_KEY.getBytes();
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ key[i % key.length]);
        return out;
    }
}
