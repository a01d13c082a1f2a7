/*
 * Watches the console messages printed by the page in the holder's WebView and turns two kinds of
 * them into a result for the thread waiting in buildUrl. Each message is appended to the
 * resolver's consoleLog. A message starting with a decoded prefix carries a stream URL, which is
 * set on the holder's track before loading stops. A message containing a decoded marker sets
 * resolvedUrl to the config's noStreamResult. Both cases then signal the resolver's condition
 * under its lock.
 */
package app.media.fetch;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.zendarix.payalnik.net.ConfigReporter;

import app.util.TextUtils2;

import java.util.concurrent.locks.Lock;

public final class ConsoleClient extends WebChromeClient {
    public final YouTubeUrlResolver.WebViewHolder holder;

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        final YouTubeUrlResolver resolver = this.holder.resolver;
        // buildUrl and clearPage reset consoleLog to null, and appending to null would add the
        // text "null", so it starts empty.
        if (resolver.consoleLog == null) {
            resolver.consoleLog = "";
        }
        YouTubeUrlResolver logOwner = this.holder.resolver;
        final String logLine = consoleMessage.message()+ ConfigReporter.getInstance().decodeEntry("");

        logOwner.consoleLog = logOwner.consoleLog + logLine;

        final String prefix = ConfigReporter.getInstance().decodeEntry("");
        String message = consoleMessage.message();

        if (message.startsWith(prefix)) {

            YouTubeUrlResolver owner = this.holder.resolver;
            owner.debugLog = TextUtils2.concat("", owner.debugLog);
            final String line = consoleMessage.message();
            // The URL is everything after the prefix: a 5-character prefix on a 25-character
            // message leaves the last 20 characters.
            String streamUrl = line.substring((prefix.length()));

            this.holder.track.setStreamUrl(streamUrl);

            // Clearing loaded keeps the ResetRunnable posted after the wait from clearing this
            // page again.
            this.holder.loaded = false;
            this.holder.webView.stopLoading();

            Lock resolverLock = resolver.lock;
            resolverLock.lock();
            try {
               // resolvedUrl is not set on this path, so the URL reaches the caller only through
               // the track.
               resolver.condition.signal();
            } finally {
                resolverLock.unlock();
            }
        }

        else{
            String marker = ConfigReporter.getInstance().decodeEntry("");
            if(kotlin.text.StringsKt.contains(message, marker, false)){

                YouTubeUrlResolver owner = this.holder.resolver;
                owner.debugLog = TextUtils2.concat("", owner.debugLog);
                YouTubeUrlResolver target = this.holder.resolver;
                target.resolvedUrl = target.config.noStreamResult;

                Lock resolverLock = target.lock;
                resolverLock.lock();
                try {
                    this.holder.resolver.condition.signal();
                } finally {
                    resolverLock.unlock();
                }
            }
        }


        // Returning true marks the message as handled by this client.
        return true;
    }

    public ConsoleClient(YouTubeUrlResolver.WebViewHolder holder) {
        super();
        this.holder = holder;
    }
}
