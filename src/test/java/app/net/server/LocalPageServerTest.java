package app.net.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local server that gives the hidden WebView a video's page and its cached scripts. */
@RunWith(RobolectricTestRunner.class)
public class LocalPageServerTest {

    @Test
    public void servesItsPageAndACachedScriptToASocketClient() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "yt/page");
        // mkdirs returns false if the folder already exists, so this also requires a fresh cache
        // folder.
        assertTrue(folder.mkdirs());
        StringBuilder script = new StringBuilder();
        while (script.length() < 300_000) script.append("var player").append(script.length()).append("=1;\n");
        Files.write(new File(folder, "base.js").toPath(), script.toString().getBytes(StandardCharsets.UTF_8));
        LocalPageServer server = new LocalPageServer("<html><script src=\"base.js\"></script></html>");
        // Names the folder and the cached file names the server may serve from it.
        server.configure(folder.getPath(), "base.js", "desktop_polymer.js", "desktop_polymer.html");
        Uri uri = server.getServerUri();
        // The server listens on loopback, and its URI has no path.
        assertEquals("http://127.0.0.1:" + uri.getPort(), uri.toString());
        try {
            String page = get(uri.getPort(), "/");
            // The body is 44 characters, so the Content-Length is 44.
            assertTrue(page, page.startsWith("HTTP/1.1 200 OK\r\nContent-Length: 44\r\n"));
            assertTrue(page, page.contains("Content-Type: text/html\r\n"));
            assertTrue(page, page.endsWith("\r\n\r\n<html><script src=\"base.js\"></script></html>"));

            // The query string is ignored, and base.js is still served.
            String js = get(uri.getPort(), "/base.js?v=2");
            assertTrue(js.substring(0, 200), js.contains("Content-Length: " + script.length() + "\r\n"));
            assertTrue(js.substring(0, 200), js.contains("Content-Type: application/javascript\r\n"));
            assertTrue(js.endsWith("\r\n\r\n" + script));

            // A configured name with no file in the folder gets exactly this short 200 response
            // with no body.
            assertEquals("HTTP/1.1 200 OK\r\nZ\r\n", get(uri.getPort(), "/other.js"));
        } finally {
            server.stop();
        }
    }

    private static String get(int port, String path) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until the server closes the connection, since read then returns -1.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
