// Stand-in for Smaato SOMA com.smaato.soma.BannerView (obfuscated a.f.a.j): the inline banner.
// asyncLoadNewBanner() = a(), addAdListener(listener) = a(c_2), destroy() = d(). On this machine a
// load succeeds and the ad (a plain placeholder page) shows in the app's ReportableBannerView, the
// banner's web view, so swipes, clicks and "report this ad" run through the app's own code; then
// the listeners hear onReceiveAd on the main thread, and with an auto-reload frequency the banner
// loads again after that many seconds.
package a.f.a;

import ads.banner.report.ReportableBannerView;

import a.f.a.k0.n.a_2;
import a.f.a.n0.d_2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import sdk.ads.core.BannerContext;
import sdk.ads.core.banner.AdType;
import sdk.ads.core.banner.state.BannerStates;

public class j extends RelativeLayout implements b_2 {

    private final AdSettings adSettings = new AdSettings();
    private final List<c_2> listeners = new ArrayList<c_2>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BannerStates bannerState = new BannerStates();
    private final Handler animatorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                openLandingPage();
            }
        }
    };
    private final BannerContext bannerContext = new BannerContext() {
        @Override
        public BannerStates getBannerState() {
            return bannerState;
        }

        @Override
        public String getCurrentPackage() {
            return currentBanner != null && currentBanner.clickUrl != null ? currentBanner.clickUrl : "";
        }

        @Override
        public sdk.ads.core.AdSettings getAdSettings() {
            return new sdk.ads.core.AdSettings(adSettings.e, adSettings.f);
        }

        @Override
        public Handler getBannerAnimatorHandler() {
            return animatorHandler;
        }
    };
    private final Runnable loader = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    private int autoReloadFrequency;
    private boolean destroyed;
    private d_2 currentBanner;
    private ReportableBannerView webView;

    public j(Context context) {
        super(context);
    }

    /** No location here: the setting changes nothing. */
    public void setLocationUpdateEnabled(boolean enabled) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    /** seconds between automatic reloads; 0 = none */
    public void setAutoReloadFrequency(int seconds) {
        this.autoReloadFrequency = seconds;
    }

    /** asyncLoadNewBanner() */
    public void a() {
        destroyed = false;
        handler.removeCallbacks(loader);
        handler.post(loader);
    }

    /** addAdListener(listener) */
    public void a(c_2 listener) {
        listeners.add(listener);
    }

    /** destroy() */
    public void d() {
        destroyed = true;
        handler.removeCallbacks(loader);
        removeAllViews();
        webView = null;
        currentBanner = null;
        bannerState.state = BannerStates.BannerState.STATE_EMPTY;
    }

    private void load() {
        if (destroyed) {
            return;
        }
        // Built here with fixed markup and click URL, where SOMA's banner view fetches its ad from
        // the server.
        d_2 banner = new d_2();
        banner.a_5 = a_2.SUCCESS;
        banner.sessionId = UUID.randomUUID().toString();
        banner.adType = AdType.RICHMEDIA;
        banner.markup = "<html><body style=\"margin:0;background:#ddd\"><p>Ad " + adSettings.f
                + "</p></body></html>";
        banner.clickUrl = "about:blank";
        show(banner);
        for (c_2 listener : new ArrayList<c_2>(listeners)) {
            listener.a(this, banner);
        }
        if (!destroyed && autoReloadFrequency > 0) {
            handler.postDelayed(loader, autoReloadFrequency * 1000L);
        }
    }

    private void show(d_2 banner) {
        removeAllViews();
        currentBanner = banner;
        webView = new ReportableBannerView(getContext(), banner, bannerContext);
        webView.loadDataWithBaseURL(null, banner.markup, "text/html", "UTF-8", null);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bannerState.state = BannerStates.BannerState.STATE_BANNERDISPLAYED;
    }

    /** the ad was clicked: its landing page opens */
    private void openLandingPage() {
        if (currentBanner == null || currentBanner.clickUrl == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentBanner.clickUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser on this device
        }
    }
}
