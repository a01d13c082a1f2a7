package app.media.fetch;

import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.model.Track;
import app.net.server.LocalPageServer;
import app.net.server.SocketServer;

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
        if (owner.playerState == null) {
            owner.playerState = owner.new PlayerState();
        }

        StreamExtractor.PlayerState playerState = owner.playerState;
        playerState.track = track;

        try {
            if (playerState.webView == null) {
                MyApp app = MyApp.companion.getInstance();
                playerState.webView = new WebView(app);

                WebView webView = playerState.webView;
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptCanOpenWindowsAutomatically(true);

                WebView webView2 = playerState.webView;
                WebSettings settings1 = webView2.getSettings();
                settings1.setJavaScriptEnabled(true);

                WebView webView3 = playerState.webView;
                WebSettings settings2 = webView3.getSettings();
                settings2.setAllowFileAccess(true);

                WebView webView4 = playerState.webView;
                WebSettings settings3 = webView4.getSettings();
                settings3.setBlockNetworkImage(true);

                WebView webView5 = playerState.webView;
                webView5.getSettings().setGeolocationEnabled(false);

                WebView webView6 = playerState.webView;
                webView6.setWebChromeClient(playerState.chromeClient);

                WebView webView7 = playerState.webView;
                webView7.setWebViewClient(playerState.viewClient);
            }

            owner.sameKey = owner.sameKey + (ConfigReporter.getInstance()
                    .decodeEntry("TZXc9lXChBAcGMVXghgRfNAQUJwFaRFWKdEEfpFCVBAHdpQB")
                + StreamExtractor.isDesktopPolymer(owner)
                + ConfigReporter.getInstance()
                    .decodeEntry("DEnc2xSUqdwcAYVXgJVFIoFQRZAGaRlDSAEEf1VDSZwHaxlW"));

            if (StreamExtractor.isDesktopPolymer(owner)) {
                if (owner.pageServer != null) {
                    SocketServer pageServer2 = owner.pageServer;
                    pageServer2.stop();
                }

                StringBuilder fullBasicResponse = owner.fullBasicResponse;
                String jsonResponse = fullBasicResponse.toString();

                owner.pageServer = new LocalPageServer(jsonResponse);
                LocalPageServer socketServer2 = owner.pageServer;

                StringBuilder builder = new StringBuilder();
                String basePath = Objects.requireNonNull(StreamExtractor.getBasePath(owner));

                String localPath = builder.append(basePath)
                   .append(owner.pageTemplates.baseHtmlName).toString();

                String basePattern = owner.pageTemplates.basePattern;
                String desktopPolymerPattern = owner.pageTemplates.desktopPolymerPattern();
                String desktopPolymerHtmlName = owner.pageTemplates.desktopPolymerHtmlName;
                socketServer2.configure(localPath, basePattern, desktopPolymerPattern, desktopPolymerHtmlName);

                SocketServer socketServer3 = owner.pageServer;
                Uri serverUri = socketServer3.getServerUri();
                WebView webViewx = playerState.webView;
                webViewx.loadUrl(serverUri.toString());
                playerState.loaded = true;
                return;
            }

            String fileUrl = new StringBuilder().append("file://")
                .append(StreamExtractor.getBasePath(owner))
                .append(owner.pageTemplates.baseHtmlName)
                .toString();
            WebView webView10 = playerState.webView;
            webView10.loadDataWithBaseURL(fileUrl, String.valueOf(owner.fullBasicResponse),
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
