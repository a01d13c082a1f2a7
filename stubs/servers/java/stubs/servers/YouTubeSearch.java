/*
 * Stand-in for the YouTube side that YTS searches (the settings entry "ytEndpoint"), which can't
 * be had here. It holds its own small catalogue of videos (VIDEOS; their sound is a Catalogue
 * tone) and answers, as YTS and StreamExtractor read them:
 *   GET search?q=<query>&page=<n>  {"items":[{"id","title","channel","thumbnail","duration"}]},
 *                                  PAGE_SIZE a page
 *   GET vi/<id>.png                the video's thumbnail (a small PNG)
 *   GET watch?v=<id>               the video's page: it names its player scripts and its stream
 *   GET s/player/<name>.js         the player scripts, which print the stream to the console
 *   GET videoplayback?v=<id>       the video's sound (WAV)
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public class YouTubeSearch extends StandInServer {
    /** The videos: id, title, channel (as artist), length; the sound is the entry's tone. */
    public static final List<Catalogue.Entry> VIDEOS = List.of(
            new Catalogue.Entry("kR4inM0rn1g", "Lena Falk - Morning Rain", "Lena Falk", "", 185),
            new Catalogue.Entry("pN3sRa1nDnc", "The Pines - Rain Dance", "The Pines", "", 201),
            new Catalogue.Entry("Ad4StSumR4n", "Ada Stone - Summer Rain (Official Video)", "Ada Stone", "", 213),
            new Catalogue.Entry("Rn0nR00fTp5", "Rain on the Roof - 1 Hour", "Calm Sounds", "", 3600),
            new Catalogue.Entry("c1tyL1ghtsX", "Lena Falk - City Lights", "Lena Falk", "", 240));
    public static final int PAGE_SIZE = 3;

    /** The queries searched, in order. */
    public final List<String> queries = new CopyOnWriteArrayList<>();

    public static Catalogue.Entry video(String id) {
        for (Catalogue.Entry v : VIDEOS) if (v.id.equals(id)) return v;
        return null;
    }

    /** The videos whose title or channel holds every word of the query. */
    public static List<Catalogue.Entry> find(String query) {
        List<Catalogue.Entry> found = new ArrayList<>();
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("[\\s_]+");
        for (Catalogue.Entry v : VIDEOS) {
            String text = (v.title + " " + v.artist).toLowerCase(Locale.ROOT);
            boolean all = !query.isBlank();
            for (String w : words) all &= text.contains(w);
            if (all) found.add(v);
        }
        return found;
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Catalogue.Entry video = video(query.getOrDefault("v", ""));
        if (path.equals("search") && query.containsKey("q")) {
            search(exchange, query.get("q"), Integer.parseInt(query.getOrDefault("page", "1")));
        } else if (path.startsWith("vi/") && video(path.substring(3).replace(".png", "")) != null) {
            // Thumbnails here are one-colour 16x9 PNGs, where YouTube serves its video thumbnails
            // as JPEG.
            send(exchange, 200, "image/png", thumbnail(path.substring(3)));
        } else if (path.equals("watch") && video != null) {
            send(exchange, 200, "text/html; charset=utf-8", watchPage(video).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("s/player/base.js") || path.equals("s/player/desktop_polymer.js")) {
            String script = path.endsWith("base.js")
                    ? "function playerStream(){console.log(document.body.getAttribute('data-stream'));}"
                    : "window.addEventListener('load',function(){playerStream();});";
            send(exchange, 200, "application/javascript", script.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("videoplayback") && video != null) {
            // The sound goes out whole as WAV and any Range header is ignored, where YouTube
            // streams MP4 or WebM and honours byte ranges.
            send(exchange, 200, "audio/wav", video.wav());
        } else {
            sendText(exchange, 404, "not found");
        }
    }

    private void search(HttpExchange exchange, String q, int page) throws Exception {
        queries.add(q);
        List<Catalogue.Entry> found = find(q);
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
            Catalogue.Entry v = found.get(i);
            items.put(new JSONObject().put("id", v.id).put("title", v.title).put("channel", v.artist)
                    .put("thumbnail", url() + "vi/" + v.id + ".png").put("duration", v.seconds));
        }
        send(exchange, 200, "application/json", new JSONObject().put("items", items).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The page as the video's site gives it: its player scripts by address, its stream on the body. */
    private String watchPage(Catalogue.Entry v) {
        return "<!DOCTYPE html><html><head><title>" + v.title + "</title>"
                + "<script src=\"/s/player/base.js\"></script>"
                + "<script src=\"/s/player/desktop_polymer.js\"></script></head>"
                + "<body data-stream=\"" + url() + "videoplayback?v=" + v.id + "\"><h1>" + v.title + "</h1>"
                + "<p>" + v.artist + "</p></body></html>";
    }

    private static byte[] thumbnail(String id) throws Exception {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Math.abs(id.hashCode()) & 0xffffff);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
