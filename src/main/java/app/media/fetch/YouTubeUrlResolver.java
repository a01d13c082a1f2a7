/*
 * Resolves a track's stream URL by driving a hidden WebView on the main thread while the calling
 * thread blocks on a condition. buildUrl resets the shared fields, posts a task that creates the
 * WebViewHolder and loads baseUrl, then waits up to pageTimeoutMs. PageClient follows with the
 * per-track URL, and ConsoleClient or PageClient record a result and signal. A ResetRunnable then
 * clears the page and a report goes to the inherited buffer; since the signalling callbacks arrive
 * on the main thread, buildUrl must run off it.
 */
package app.media.fetch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;
import com.zendarix.payalnik.net.ConfigReporter;

import app.SecureConstants;
import app.model.Track;
import app.util.ResponseUtils;
import app.util.TextUtils2;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class YouTubeUrlResolver extends YtRequest {
    /**
     * Upper bound for one wait in buildUrl; an elapsed time at or above it is reported as
     * noAnswerResult.
     */
    public final int pageTimeoutMs;
    public final UrlBuilder urlBuilder;
    public WebViewHolder webHolder;
    /**
     * Null while a resolve is pending; the page clients and buildUrl set it to one of the config's
     * result values.
     */
    public String resolvedUrl;
    /**
     * Guards condition: the await in buildUrl and every signal from the clients must hold it.
     */
    public final ReentrantLock lock;
    public String debugLog;
    public String consoleLog;
    public final Condition condition;

    /**
     * Stops and replaces a loaded page; if cancelled is true when that replacement load finishes,
     * PageClient reports stoppedResult to the waiter.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (this.webHolder != null && this.webHolder.loaded) {
            this.webHolder.clearPage();
        }
    }

    @Override
    public String buildUrl(Track track) {
        String computedUrl = null;
        // Cleared on each call so a cancel from an earlier resolve does not end this one.
        this.cancelled = false;
        track.setStatusText("");
        this.resolvedUrl = null;
        this.consoleLog = null;
        this.debugLog = ConfigReporter.getInstance().decodeEntry("");
        Activity mainActivity = MyApp.Companion.getInstance().getMainActivity();
        this.debugLog = TextUtils2.concat("", this.debugLog);
        Runnable loadTask;
        final Track track2 = track;
        // Runs on the main thread, as Android requires for creating and using a WebView.
        loadTask = new Runnable() {
            @Override
            public final void run() {

                if (YouTubeUrlResolver.this.webHolder == null) {
                    YouTubeUrlResolver.this.webHolder = new YouTubeUrlResolver.WebViewHolder();
                }
                YouTubeUrlResolver.WebViewHolder holder = YouTubeUrlResolver.this.webHolder;
                String baseUrl = YouTubeUrlResolver.this.urlBuilder.baseUrl;
                YouTubeUrlResolver owner = holder.resolver;
                owner.debugLog = TextUtils2.concat("", owner.debugLog);
                holder.track = track2;
                try {
                    if (holder.webView == null) {
                        // Built once with the application context and JavaScript enabled, which
                        // the page's console output depends on.
                        holder.webView = new WebView(MyApp.Companion.getInstance());
                        holder.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        holder.webView.getSettings().setJavaScriptEnabled(true);
                        holder.webView.getSettings().setAllowFileAccess(true);
                        holder.webView.getSettings().setBlockNetworkImage(true);
                        holder.webView.getSettings().setGeolocationEnabled(false);
                        holder.webView.setWebChromeClient(holder.chromeClient);
                        holder.webView.setWebViewClient(holder.pageClient);
                    }
                    holder.webView.loadUrl(baseUrl);
                    // Marks that a page is present, so cancel and ResetRunnable know to clear it.
                    holder.loaded = true;
                    owner = holder.resolver;
                    owner.debugLog = owner.debugLog + ConfigReporter.getInstance().decodeEntry("");
                    return;
                } catch (Exception e) {
                    // A failure here sends no signal, so the caller waits out the full
                    // pageTimeoutMs.
                    e.printStackTrace();

                    return;
                }
            }
        };
        if (mainActivity != null) {
            mainActivity.runOnUiThread(loadTask);
        } else {
            // Without a main activity the task goes to the main looper after a 100 ms delay
            // instead.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(loadTask, 100);
        }
        this.debugLog = TextUtils2.concat("", this.debugLog);
        final long ms = System.currentTimeMillis();
        final Lock lockRef = this.lock;
        lockRef.lock();
        final Condition resultReady = this.condition;

        boolean awaitFailed = false;

        // Wait until the page reports a result through the console or the timeout passes.
        try {
            try {
                // await releases the lock while waiting and retakes it before returning; its
                // true/false result is unused, so a timeout is detected later from the elapsed
                // time.
                resultReady.await(this.pageTimeoutMs, TimeUnit.MILLISECONDS);
            } catch (Exception awaitError) {
                if (this.resolvedUrl == null) {
                    this.resolvedUrl = "";
                }
                this.resolvedUrl = this.config.stoppedResult;
                computedUrl = this.resolvedUrl;
                awaitFailed = true;
            }
        } catch (Throwable th) {
            try {
                // Any other throwable still schedules a page reset and releases the lock before
                // propagating.
                new Handler(Looper.getMainLooper()).post(new ResetRunnable(2, this));
                throw th;
            } catch (Throwable th2) {
                lockRef.unlock();
                throw th2;
            }
        }
        try {
            // Mode 1 marks a failed wait and 0 a normal one; both clear a still-loaded page on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new ResetRunnable(awaitFailed ? 1 : 0, this));
        } finally {
            lockRef.unlock();
        }
        if (awaitFailed) {
            return computedUrl;
        }

        long netTimeMs = System.currentTimeMillis() - ms;
        if (track.getError() == null) {
            String resolved = this.resolvedUrl;
            if (resolved != this.config.stoppedResult) {
                // A wait that ran its full length counts as no answer: 30012 ms elapsed gives
                // noAnswerResult, while 4200 ms keeps whatever the clients set.
                if (netTimeMs >= this.pageTimeoutMs) {
                    this.resolvedUrl = this.config.noAnswerResult;
                }
                // Appends the track id, result, debugLog, consoleLog and elapsed milliseconds to
                // the inherited buffer, separated by config line breaks.
                StringBuilder log = buffer.append(track.getStringId()).append(this.config.lineBreak()).append(this.resolvedUrl).append(this.config.lineBreak()).append(debugLog).append(this.config.lineBreak());
                String consoleText = this.consoleLog;
                if (consoleText == null) {
                    consoleText = "";
                }
                log.append(consoleText).append(this.config.lineBreak()).append(ConfigReporter.getInstance().decodeEntry("")).append(netTimeMs);
            }
        }
        // After a prefixed console message the URL is on the track and resolvedUrl stays as reset,
        // so a quick answer returns null here.
        return this.resolvedUrl;
    }

    /**
     * Requests the track's stream URL with the configured method, following redirects, and logs
     * the status code and body size. The URL is valid unless the status is 403 or the body is
     * under 30000 bytes, so a 200 with 12000 bytes is invalid and one with 500000 bytes is valid.
     */
    @Override
    public boolean isValidTrack(Track track) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        boolean ret = true;
        clientBuilder.followRedirects(true);
        OkHttpClient client = clientBuilder.build();
        Request.Builder request = new Request.Builder();
        request.method(SecureConstants.companion.getInstance().requestMethod, null);
        request.url(track.getStreamUrl());
        Call call = client.newCall(request.build());
        try {
            Response response = call.execute();
            buffer.append(config.lineBreak()).append(ConfigReporter.getInstance().decodeEntry("")).append(response.code()).append(ConfigReporter.getInstance().decodeEntry("")).append(ResponseUtils.bodySize(response));
            if (response.code() != 403 && ResponseUtils.bodySize(response) >= 30000) {
                return ret;
            }
            ret = false;
        } catch (Exception e) {
            // A failed check leaves the track counted as valid.
            e.printStackTrace();
        } finally {
            try {
                // Cancelling after execute releases the call; an error from that is ignored.
                call.cancel();
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public YouTubeUrlResolver(YTS.YtConfig config) {
        super(config, 3);
        this.pageTimeoutMs = 30000;
        this.urlBuilder = new UrlBuilder();
        this.timeoutMs = 30000L;
        this.lock = new ReentrantLock();
        // condition comes from lock, so every wait and signal must take this same lock.
        this.condition = this.lock.newCondition();
    }


    /**
     * Owns the WebView, its two clients, the current track and the loaded flag for one resolver;
     * the clients reach the resolver through the resolver field.
     */
    public final class WebViewHolder {

        /** Back-reference to the enclosing resolver, used by the WebView clients. */
        public final YouTubeUrlResolver resolver = YouTubeUrlResolver.this;
        public boolean loaded;
        public WebView webView;
        public final ConsoleClient chromeClient;
        public final PageClient pageClient;
        public Track track;

        /**
         * Drops the console log, marks the page unloaded, and replaces it by stopping the load and
         * loading a decoded URL; errors are ignored, and a garbage collection is then requested.
         */
        public final void clearPage() {
            YouTubeUrlResolver.this.consoleLog = null;
            this.loaded = false;
            try {
                if (webView != null) {
                    this.webView.stopLoading();
                    webView.loadUrl(ConfigReporter.getInstance().decodeEntry(""));
                }
            } catch (Exception ignored) {
            }
            System.gc();
        }

        public WebViewHolder() {
            this.chromeClient = new ConsoleClient(this);
            this.pageClient = new PageClient(this);
        }
    }

    /**
     * baseUrl is decoded once at construction, while buildUrl decodes its pieces on every call and
     * places the video id among them.
     */
    public final class UrlBuilder {
        public final String baseUrl;

        public final String buildUrl(String videoId) {
            String urlHead = ConfigReporter.getInstance().decodeEntry("");
            return  urlHead  + ConfigReporter.getInstance().decodeEntry("") + videoId + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("")  +ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("") + ConfigReporter.getInstance().decodeEntry("");
        }

        public UrlBuilder() {
            this.baseUrl = ConfigReporter.getInstance().decodeEntry("");
        }
    }
}
