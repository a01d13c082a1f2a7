/*
 * The stand-in servers' own small catalogue of tracks (README.md, "Stand-ins"), with the audio file
 * each one serves: a short PCM WAV tone made here, different for every track.
 */
package stubs.servers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Catalogue {
    public static final class Entry {
        public final String id, title, artist, album;
        public final int seconds;

        Entry(String id, String title, String artist, String album, int seconds) {
            this.id = id;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.seconds = seconds;
        }

        public boolean matches(String query) {
            String q = query.trim().toLowerCase(Locale.ROOT);
            return !q.isEmpty() && (title + " " + artist + " " + album).toLowerCase(Locale.ROOT).contains(q);
        }

        /** A tone of `seconds` length (at most 2 s of samples, to keep it small), 8 kHz mono 16-bit. */
        public byte[] wav() {
            int rate = 8000, samples = rate * Math.min(seconds, 2);
            double freq = 220 + 20 * (Math.abs(id.hashCode()) % 20);
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            for (int i = 0; i < samples; i++) {
                int v = (int) (8000 * Math.sin(2 * Math.PI * freq * i / rate));
                pcm.write(v & 0xff);
                pcm.write((v >> 8) & 0xff);
            }
            return wavOf(pcm.toByteArray(), rate);
        }
    }

    public static final List<Entry> TRACKS = new ArrayList<>();

    static {
        TRACKS.add(new Entry("1001", "Morning Rain", "Lena Falk", "Weather Songs", 185));
        TRACKS.add(new Entry("1002", "Rain Dance", "The Pines", "Open Fields", 201));
        TRACKS.add(new Entry("1003", "City Lights", "Lena Falk", "Night Drive", 240));
        TRACKS.add(new Entry("1004", "Quiet Harbour", "Marco Vell", "Coastline", 172));
        TRACKS.add(new Entry("1005", "Summer Rain", "Ada Stone", "Seasons", 213));
    }

    private Catalogue() {
    }

    public static List<Entry> search(String query) {
        List<Entry> found = new ArrayList<>();
        for (Entry e : TRACKS) if (e.matches(query)) found.add(e);
        return found;
    }

    public static Entry byId(String id) {
        for (Entry e : TRACKS) if (e.id.equals(id)) return e;
        return null;
    }

    static byte[] wavOf(byte[] pcm, int rate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le32(out, 36 + pcm.length);
        out.writeBytes("WAVEfmt ".getBytes());
        le32(out, 16);
        le16(out, 1);
        le16(out, 1);
        le32(out, rate);
        le32(out, rate * 2);
        le16(out, 2);
        le16(out, 16);
        out.writeBytes("data".getBytes());
        le32(out, pcm.length);
        out.writeBytes(pcm);
        return out.toByteArray();
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff);
        le16(out, (v >> 16) & 0xffff);
    }
}
