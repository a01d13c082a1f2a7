/*
 * Handles each finished page load in the holder's WebView, either ending a cancelled resolve or
 * starting the next load. When the resolver's cancelled flag is set, it stores the config's
 * stoppedResult and signals the waiting buildUrl. Otherwise it loads the URL built from the
 * track's id into the same WebView, whose console output ConsoleClient then watches.
 */
package app.media.fetch;

import android.webkit.WebView;

import app.model.Track;
import app.storage.FaviconBlockingWebViewClient;
import app.util.TextUtils2;

public final class PageClient extends FaviconBlockingWebViewClient {
    public final YouTubeUrlResolver.WebViewHolder holder;

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets the WebView follow every navigation itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {

        YouTubeUrlResolver resolver = this.holder.resolver;

        resolver.debugLog = TextUtils2.concat("", resolver.debugLog);
        YouTubeUrlResolver owner = this.holder.resolver;
        if (owner.cancelled) {
            owner.resolvedUrl = owner.config.stoppedResult;
            // the worker waiting in buildUrl stops waiting: the page was stopped by a cancel
            owner.lock.lock();
            try {
                owner.condition.signal();
            } finally {
                owner.lock.unlock();
            }
        }
        else{

            owner.debugLog = TextUtils2.concat("", owner.debugLog);
            WebView view = this.holder.webView;

            YouTubeUrlResolver.UrlBuilder builder = this.holder.resolver.urlBuilder;
            Track track = this.holder.track;

            view.loadUrl(builder.buildUrl(track.getStringId()));
        }
    }

    public PageClient(YouTubeUrlResolver.WebViewHolder webViewHolder) {
        super();
        this.holder = webViewHolder;
    }
}
