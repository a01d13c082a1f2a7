/*
 * Stand-in for the conversion API that TrackDownloader asks for a video's .webm (README,
 * "Stand-ins"), which can't be had here. Its addresses are TrackDownloader's job URL and job
 * status URL entries; settings() gives them and the media type it takes. It speaks TrackDownloader's
 * entries as given:
 *   POST <job url>       body <prefix> page address <suffix>: a conversion of the video the page
 *                        (YouTubeSearch's watch?v=<id>) names; answers {<data>: {<job id>: job}}
 *   GET <status url><job> the job's state {<data>: {<state>: state, <items>: [{<link>: file}]}}; the
 *                        first asks for the conversion, which is done by the next one; a job for
 *                        no known video answers the failed state
 *   GET file/<job>.webm  the converted file: the video's sound (a PCM WAV under the .webm name)
 */
package stubs.servers;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConversionApi extends StandInServer {
    // TrackDownloader's entries, as given
    static final String JOB_URL = "UJSI393XvBldPIlCgZVFRpFQDIQHaR1UEJEFflACQVVHJ8VA";
    static final String JOB_STATUS_URL = "S1Hd11HX/UlcWJ1DgZFTLAAQEM1GaRlXGFxEfxQVUNgGPclU";
    static final String ORIGIN_HEADER = "RFyI11SCuVFcTVAWglQEftFQFM1HaRlDCJxQf1VDGoFSJoAU";
    static final String ORIGIN = "TVHJwhHWsNldWB1CgFQTYBAQYVwGaRlUEd0FfdFVcp1TVtFU";
    /** The entry TrackDownloader sends as its requests' Content-Type. */
    static final String CONTENT_TYPE = "SxnchsnXop1JCUFXgNgQPoFQTRwSaRVXQUUQftFCcNwGL41B";
    static final String DATA = "EASc2hnXgZVdRF1WgRVQYpFQZRwSaR1DAdBQfd1XDUVGatwW";
    static final String JOB_ID = "QdCd0xCXvB1ePkFWgN1FepFQSJQTaRVWHp0Qfd1XEcQGUl1B";
    static final String LINK = "VVndzpHW4o1JCAVUgRVRYpFQD4FTaRlDGZBRf1FWAYlSfhlV";
    static final String STATE = "CcHcx5SDrZ1eBAAXghQTIMAQDElFaRlWApEFfpgXAsVHJogW";
    static final String ITEMS = "TN3dmoHXpJFIPQQXgJlFIMAQAIQTaRlXAFRRfxAWGUVGIglV";
    static final String BODY_PREFIX = "CAifytHW6oFdCQADgVFQdpFQXV1GaRVDKdhFfd1WEMFTJwQV";
    static final String BODY_SUFFIX = "B03Il4iXqdgcSRFUgBQFNsFQU5lGaRlDXEBTftQWXplSY11W";
    static final String CLIENT_VALUE = "FQHJ9pHUqFFdOM1CgRlEdNAQTFwGaRlWDdhQftlDAIVHepVV";
    static final String FAILED = ConverterSite.FAILED;
    /** The media type this API takes: the request's body is JSON. */
    public static final String MEDIA_TYPE = "application/json";

    /** A job: the video it converts (null: none such) and the state requests seen. */
    private static final class Job {
        final Catalogue.Entry video;
        final AtomicInteger asked = new AtomicInteger();

        Job(Catalogue.Entry video) {
            this.video = video;
        }
    }

    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger nextJob = new AtomicInteger(1);

    /** The settings entries that make this the app's conversion API. */
    public Map<String, String> settings() {
        return Map.of(JOB_URL, url() + "convert", JOB_STATUS_URL, url() + "status/", CONTENT_TYPE, MEDIA_TYPE);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        String file = path.startsWith("file/") && path.endsWith(".webm") ? path.substring(5, path.length() - 5) : null;
        if (file != null && converted(file)) {
            sendFile(exchange, "audio/webm", jobs.get(file).video.wav());
            return;
        }
        if (!signed(exchange.getRequestHeaders())) {
            sendText(exchange, 400, "bad request");
        } else if (path.equals("convert") && "POST".equals(exchange.getRequestMethod())) {
            String body = new String(body(exchange), StandardCharsets.UTF_8);
            if (!body.startsWith(BODY_PREFIX) || !body.endsWith(BODY_SUFFIX)) {
                sendText(exchange, 400, "bad body");
                return;
            }
            String page = body.substring(BODY_PREFIX.length(), body.length() - BODY_SUFFIX.length());
            String query = URI.create(page).getQuery();
            String job = "j" + nextJob.getAndIncrement();
            jobs.put(job, new Job(query != null && query.startsWith("v=") ? YouTubeSearch.video(query.substring(2)) : null));
            json(exchange, new JSONObject().put(DATA, new JSONObject().put(JOB_ID, job)));
        } else if (path.startsWith("status/") && jobs.containsKey(path.substring(7))) {
            String job = path.substring(7);
            Job state = jobs.get(job);
            state.asked.incrementAndGet();
            JSONArray files = new JSONArray();
            if (converted(job)) files.put(new JSONObject().put(LINK, url() + "file/" + job + ".webm"));
            String text = state.video == null ? FAILED : converted(job) ? "done" : "converting";
            json(exchange, new JSONObject().put(DATA, new JSONObject().put(STATE, text).put(ITEMS, files)));
        } else {
            sendText(exchange, 404, "not found");
        }
    }

    /** A job is converted once its conversion was asked for and a state was asked after that. */
    private boolean converted(String job) {
        Job state = jobs.get(job);
        return state != null && state.video != null && state.asked.get() >= 2;
    }

    private static boolean signed(Headers headers) {
        return MEDIA_TYPE.equals(headers.getFirst("Content-Type")) && CLIENT_VALUE.equals(headers.getFirst("X-Client"))
                && ORIGIN.equals(headers.getFirst(ORIGIN_HEADER)) && "key".equals(headers.getFirst("X-Api-Key"))
                && "YouTube".equals(headers.getFirst("X-Client-Name"));
    }

    private static void json(HttpExchange exchange, JSONObject answer) throws Exception {
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
