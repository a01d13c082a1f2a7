package app.media.fetch;

import android.webkit.WebSettings;

import app.model.Track;
import app.network.MusicManager;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Base of the resolvers that YTS runs to find a track's stream. buildUrl returns null once the
 * track holds its stream, else a status from the config or an error message. The buffer collects
 * what each step saw, for the reports.
 */
public abstract class YtRequest {
    /**
     * Shared by the resolvers of one YTS; pageUrl and the status texts come from it.
     */
    public final YTS.YtConfig config;
    /** Which resolver this is (2 converter site, 3 hidden page, 4 local page, 5 conversion API). */
    public final int id;
    /**
     * Cleared by YTS before each run, so it holds only the trace of the last run.
     */
    public final StringBuilder buffer = new StringBuilder();
    /** Set by cancel(); each resolver clears it when it gives up with the cancelled status. */
    public volatile boolean cancelled;
    /** Connect and read timeout of the resolver's requests. */
    public long timeoutMs = 50000L;
    /**
     * Volatile so cancel() on another thread sees the call the worker set.
     */
    private volatile Call<ResponseBody> call;
    private Api api;

    public YtRequest(YTS.YtConfig config, int id) {
        this.config = config;
        this.id = id;
    }

    public abstract String buildUrl(Track track);

    /** A track counts as valid once it has a stream; resolvers that can probe the stream do so. */
    public boolean isValidTrack(Track track) {
        return track.getStreamUrl() != null;
    }

    /** Stops the running resolution: the flag is seen between steps, the request ends now. */
    public void cancel() {
        this.cancelled = true;
        // Read once into a local, as the worker may swap the call between the check and the
        // cancel.
        Call<ResponseBody> current = this.call;
        if (current != null) {
            current.cancel();
        }
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public final StringBuilder getBuffer() {
        return this.buffer;
    }

    public final YTS.YtConfig getConfig() {
        return this.config;
    }

    public final Call<ResponseBody> getCall() {
        return this.call;
    }

    public final void setCall(Call<ResponseBody> call) {
        this.call = call;
    }

    /** The Retrofit client, built on first use with this resolver's timeout. */
    public final synchronized Api getApi() {
        if (this.api == null) {
            // Built once per resolver, so a change to timeoutMs after the first call no longer
            // reaches the requests.
            this.api = MusicManager.INSTANCE.createService(Api.class, this.config.getClient().getEndpoint(), this.timeoutMs, this.timeoutMs);
        }
        return this.api;
    }

    /** The device browser's user agent, so the sites answer as they would to the browser. */
    public final String userAgent() {
        return WebSettings.getDefaultUserAgent(MyApp.Companion.getInstance());
    }

    /**
     * Reads at most max bytes up to the stop character and returns the text before it, or null when
     * the stop character does not come within max bytes or before the stream ends.
     */
    public final String readUntil(InputStream input, char stop, int max) throws IOException {
        StringBuilder text = new StringBuilder();
        // Each byte becomes one char. Example: max 4 on "abc;" gives "abc", and on "abcd;" gives
        // null.
        for (int i = 0; i < max; i++) {
            int read = input.read();
            if (read < 0) {
                return null;
            }
            if (read == stop) {
                return text.toString();
            }
            text.append((char) read);
        }
        return null;
    }
}
