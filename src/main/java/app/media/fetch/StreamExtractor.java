package app.media.fetch;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.SecureConstants;
import app.model.Track;
import app.net.server.LocalPageServer;
import app.storage.FaviconBlockingWebViewClient;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Resolver (id 4) that runs the video's own page in a hidden WebView. The page is fetched here and
 * the player scripts it names are kept in the page's folder under the base path; WebViewLoader then
 * serves a desktop polymer page with those scripts from 127.0.0.1 (LocalPageServer) and loads any
 * other page with the folder as its file:// base. The page's script prints the stream address to
 * the console, where the player state's chrome client takes it.
 */
public final class StreamExtractor extends YtRequest {

    /** Names of the page's parts in the page's folder. */
    public static final class PageTemplates {
        /** The page's folder under the base path: its file:// base and the local server's folder. */
        public final String pageFolder = "page/";
        /** The player script. */
        public final String basePattern = "base.js";
        /** What a desktop polymer page names its own script and page by. */
        public final String desktopPolymerName = "desktop_polymer";
        /** The desktop polymer page's html, served from the folder when the page asks for it. */
        public final String desktopPolymerHtmlName = desktopPolymerName + ".html";

        /** The desktop polymer script. */
        public String desktopPolymerPattern() {
            return desktopPolymerName + ".js";
        }
    }

    /** The type the page is loaded as. */
    public static final class MediaFormat {
        public final String mimeType = SecureConstants.instance.htmlContentType;
    }

    /** The hidden WebView, its clients and the track whose page it shows. */
    public final class PlayerState {
        public Track track;
        public WebView webView;
        public boolean loaded;

        /** A console line that is an http address is the stream; every line goes to the log. */
        public final WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                pageLog = pageLog + message + ResolverConstants.NEW_LINE;
                // "http" also matches https addresses; lines printed when no track is set are only
                // logged.
                if (message.startsWith(SecureConstants.instance.httpScheme) && track != null) {
                    track.setStreamUrl(message);
                    // Wakes the worker waiting in buildUrl.
                    signal();
                }
                // True marks the message as handled by this client.
                return true;
            }
        };

        public final WebViewClient viewClient = new FaviconBlockingWebViewClient() {
        };
    }

    public final PageTemplates pageTemplates = new PageTemplates();
    public final MediaFormat mediaFormat = new MediaFormat();
    /** The fetched page, its script addresses pointed at the folder's copies. */
    public final StringBuilder fullBasicResponse = new StringBuilder();
    public PlayerState playerState;
    public LocalPageServer pageServer;
    /** What the page load did and what the page printed, for the log. */
    public String pageLog = "";
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition condition = lock.newCondition();

    public StreamExtractor(YTS.YtConfig config) {
        super(config, 4);
        // The longest the worker waits for the page to print the stream address.
        this.timeoutMs = 30000L;
    }

    /** Whether the page is a desktop polymer page (it names the desktop polymer script). */
    public static boolean isDesktopPolymer(StreamExtractor owner) {
        // Any occurrence of the name anywhere in the page counts.
        return owner.fullBasicResponse.indexOf(owner.pageTemplates.desktopPolymerName) >= 0;
    }

    /** The folder the pages' folders live in, with a trailing slash. */
    public static String getBasePath(StreamExtractor owner) {
        // Under the app's cache folder, which the system may clear; cacheScript then fetches the
        // scripts again.
        return MyApp.Companion.getInstance().getCacheDir().getAbsolutePath() + "/yt/";
    }

    @Override
    public void cancel() {
        super.cancel();
        // Wakes the waiting worker so a cancel returns at once instead of after the timeout.
        signal();
    }

    public final void signal() {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String buildUrl(Track track) {
        // The same object serves every track, so each call starts from a cleared state.
        this.cancelled = false;
        this.pageLog = "";
        this.fullBasicResponse.setLength(0);
        String pageUrl = this.config.pageUrl(track.getStringId());
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put(SecureConstants.instance.userAgentKey, userAgent());
            setCall(getApi().fetchQuery(headers, pageUrl));
            Response<ResponseBody> response = getCall().execute();
            buffer.append(config.debugTag).append(pageUrl).append(' ').append(response.code()).append(config.lineBreak());
            ResponseBody body = response.body();
            // No body means the page is treated as not found.
            if (body == null) {
                return config.notFoundResult();
            }
            fullBasicResponse.append(body.string());
            File folder = new File(getBasePath(this) + pageTemplates.pageFolder);
            folder.mkdirs();
            // The player script is always cached; the desktop polymer script only for a desktop
            // polymer page.
            cacheScript(headers, pageUrl, folder, pageTemplates.basePattern);
            if (isDesktopPolymer(this)) {
                cacheScript(headers, pageUrl, folder, pageTemplates.desktopPolymerPattern());
            }
        } catch (UnknownHostException | SocketException e) {
            if (cancelled) {
                cancelled = false;
                return config.cancelledResult();
            }
            return config.connectionErrorResult();
        } catch (SocketTimeoutException e) {
            return config.timeoutResult();
        } catch (Exception e) {
            e.printStackTrace();
            if (cancelled) {
                cancelled = false;
                return config.cancelledResult();
            }
            buffer.append(config.debugTag).append(e.getMessage()).append(config.lineBreak());
            return e.getMessage();
        }

        // The page runs on the main thread; this worker waits for its console or the timeout.
        long start = System.currentTimeMillis();
        // The lock is taken before the loader is posted. signal needs the lock, which only await
        // releases, so the page's signal cannot come before the wait and be lost.
        lock.lock();
        try {
            new Handler(Looper.getMainLooper()).post(new WebViewLoader(this, track, pageUrl));
            if (!cancelled && track.getStreamUrl() == null) {
                // Signal, timeout and spurious wakeup all fall through; the stream address on the
                // track decides the result.
                condition.await(timeoutMs, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // An interrupt is treated like a cancel.
            cancelled = true;
        } finally {
            lock.unlock();
        }
        // The page is stopped on the main thread; the result is returned without waiting for that.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                clearPage();
            }
        });
        buffer.append(config.debugTag).append(pageLog).append(System.currentTimeMillis() - start).append(config.lineBreak());
        // A cancel wins even when an address was found.
        if (cancelled) {
            cancelled = false;
            return config.cancelledResult();
        }
        if (track.getStreamUrl() == null) {
            return config.noAnswerResult;
        }
        // Null means success; the address is on the track.
        return null;
    }

    /** Stops the page and its local server (main thread). */
    public final void clearPage() {
        // Read once into a local so both checks use the same state.
        PlayerState state = this.playerState;
        if (state != null && state.webView != null) {
            state.webView.stopLoading();
            state.loaded = false;
        }
        if (this.pageServer != null) {
            this.pageServer.stop();
            this.pageServer = null;
        }
    }

    /**
     * Keeps the script the page names in the folder (fetched the first time) and points the page at
     * that copy, which the local server or the file:// base then gives the WebView.
     */
    private void cacheScript(HashMap<String, String> headers, String pageUrl, File folder, String name) throws IOException {
        // The name must be followed directly by a quote, i.e. it ends a quoted address.
        int end = fullBasicResponse.indexOf(name + "\"");
        if (end < 0) {
            return;
        }
        // For example, "/s/player/x/base.js" gives start just after the opening quote and the
        // address "/s/player/x/base.js".
        int start = fullBasicResponse.lastIndexOf("\"", end) + 1;
        String address = fullBasicResponse.substring(start, end + name.length());
        File file = new File(folder, name);
        // An existing copy is kept, even when another page names a different address for the same
        // name.
        if (!file.exists()) {
            // A relative address is resolved against the page's own address.
            setCall(getApi().fetchQuery(headers, HttpUrl.get(pageUrl).resolve(address).toString()));
            ResponseBody body = getCall().execute().body();
            // Without a body the page keeps its remote address.
            if (body == null) {
                return;
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(body.bytes());
            } finally {
                out.close();
            }
        }
        fullBasicResponse.replace(start, end + name.length(), name);
    }
}
