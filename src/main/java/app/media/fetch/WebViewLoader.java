/*
 * Lazily creates the owner's PlayerState and its WebView, records the track on it and loads the
 * owner's stored page. When isDesktopPolymer holds, the page goes through a LocalPageServer;
 * otherwise it is loaded as data under a file base URL. The WebView is built once per PlayerState
 * and reused by later runs. Success sets loaded to true, while any exception is only printed.
 * Because it constructs a WebView, run has to execute on the main thread.
 */
package app.media.fetch;

import android.net.Uri;
import android.webkit.WebView;

import app.model.Track;
import app.net.server.LocalPageServer;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.net.ConfigReporter;

import java.util.Objects;

/**
 * Prepares the shared WebView and loads the extracted player page into it.
 */
public final class WebViewLoader implements Runnable {

    public final StreamExtractor owner;
    public final Track track;
    public final String siteUrl;

    @Override
    public final void run() {
        // PlayerState is an inner class of StreamExtractor, hence owner.new. It is stored on the
        // owner, so it persists across runs.
        if (owner.playerState == null) {
            owner.playerState = owner.new PlayerState();
        }

        StreamExtractor.PlayerState playerState = owner.playerState;
        playerState.track = track;

        try {
            // Settings and clients are applied only when the view is first created, so later runs
            // do not reapply them to an existing view.
            if (playerState.webView == null) {
                MyApp app = MyApp.Companion.getInstance();
                playerState.webView = new WebView(app);

                playerState.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                playerState.webView.getSettings().setJavaScriptEnabled(true);
                playerState.webView.getSettings().setAllowFileAccess(true);
                playerState.webView.getSettings().setBlockNetworkImage(true);
                playerState.webView.getSettings().setGeolocationEnabled(false);

                playerState.webView.setWebChromeClient(playerState.chromeClient);
                playerState.webView.setWebViewClient(playerState.viewClient);
            }

            owner.pageLog = owner.pageLog + (ConfigReporter.getInstance()
                    .decodeEntry("TZXc9lXChBAcGMVXghgRfNAQUJwFaRFWKdEEfpFCVBAHdpQB")
                + StreamExtractor.isDesktopPolymer(owner)
                + ConfigReporter.getInstance()
                    .decodeEntry("DEnc2xSUqdwcAYVXgJVFIoFQRZAGaRlDSAEEf1VDSZwHaxlW"));

            if (StreamExtractor.isDesktopPolymer(owner)) {
                // The previous page server is stopped first so it does not keep running beside its
                // replacement.
                if (owner.pageServer != null) {
                    owner.pageServer.stop();
                }

                String pageHtml = owner.fullBasicResponse.toString();

                owner.pageServer = new LocalPageServer(pageHtml);
                LocalPageServer pageServer = owner.pageServer;

                StringBuilder builder = new StringBuilder();
                // A null base path throws here and is swallowed by the catch, leaving the page
                // unloaded.
                String basePath = Objects.requireNonNull(StreamExtractor.getBasePath(owner));

                String localPath = builder.append(basePath)
                   .append(owner.pageTemplates.pageFolder).toString();

                String basePattern = owner.pageTemplates.basePattern;
                String desktopPolymerPattern = owner.pageTemplates.desktopPolymerPattern();
                String desktopPolymerHtmlName = owner.pageTemplates.desktopPolymerHtmlName;
                pageServer.configure(localPath, basePattern, desktopPolymerPattern, desktopPolymerHtmlName);

                Uri serverUri = pageServer.getServerUri();
                playerState.webView.loadUrl(serverUri.toString());
                playerState.loaded = true;
                return;
            }

            String fileUrl = new StringBuilder().append("file://")
                .append(StreamExtractor.getBasePath(owner))
                .append(owner.pageTemplates.pageFolder)
                .toString();
            playerState.webView.loadDataWithBaseURL(fileUrl, String.valueOf(owner.fullBasicResponse),
                owner.mediaFormat.mimeType, "UTF-8", null);
            playerState.loaded = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WebViewLoader(StreamExtractor owner, Track track, String siteUrl) {
        this.owner = owner;
        this.track = track;
        this.siteUrl = siteUrl;
    }
}
