/*
 * Implements BannerAdapter with an inline view, adViewFlymob, and an interstitial object that also
 * serves back-press requests. The constructor parses the publisher and banner ids, and the
 * interstitial id when present, as longs. Any parse error sets failed, after which
 * loadInterstitial and loadInlineBanner report failure instead of loading. loadAd is the shared
 * interstitial path for INTERSTITAL_BANNER and BACK_PRESS_INTERSTITAL. destroyInterstitial and
 * closeAdView are the teardown helpers used before rebuilding and on state changes. Rewarded
 * requests are reported as failed, and showRewardedVideo and isReady return false.
 */
package app.ads.banner;

import a.f.a.f0;
import a.f.a.j;

import android.widget.RelativeLayout;

import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.ads.BannerAdManager;

import java.util.Random;

import static com.zendarix.payalnik.ads.BannerAdManager.BACK_PRESS_INTERSTITAL;
import static com.zendarix.payalnik.ads.BannerAdManager.INTERSTITAL_BANNER;
import static com.zendarix.payalnik.ads.BannerAdManager.IN_APP_BANNER;
import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_COMPLETED;
import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_FAILED;
import static com.zendarix.payalnik.ads.BannerAdManager.REWARDED_ADD_BANNER;

public class FlymobBanner extends BannerAdapter {
    /**
     * Set only by the constructor when an id fails to parse; nothing in this class resets it.
     */
    public boolean failed = false;
    public j adViewFlymob;
    public a.f.a.o0.c_2 interstitial;
    public RelativeLayout.LayoutParams layoutParams;
    public long interstitialAdSpaceId;
    public long bannerAdSpaceId;
    public long publisherId;

    public FlymobBanner(MainActivity activity, String[] params, BannerAdManager listener, AdNetworkNames networkNames) {
        super(activity, params, listener, networkNames);
        // Height is 50 dp converted to pixels and truncated to int, so a density of 2.625 gives
        // 131.25 and then 131 px; the width matches the parent.
        int px = (int) (50 * this.activity.getResources().getDisplayMetrics().density);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, px);

        try {
            // Long.valueOf throws for a null or non-numeric id, and the catch turns that into
            // failed = true; publisherId is parsed first, so a bad publisher id also leaves
            // bannerAdSpaceId 0.
            this.publisherId = Long.valueOf(adIdSecondary).longValue();
            this.bannerAdSpaceId = Long.valueOf(adIdTertiary).longValue();

            // The interstitial adspace id is parsed only when the quaternary id has more than two
            // characters; otherwise it stays 0.
            if (adIdQuaternary != null && adIdQuaternary.length() > 2) {
                this.interstitialAdSpaceId = Long.valueOf(adIdQuaternary).longValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.failed = true;
        }
    }

    /**
     * Builds a new interstitial for each request, destroying the previous one, and reports result
     * under the given ad kind; on failure the view is destroyed and the field cleared.
     */
    public final void loadAd(final int requestId, final int adType) {
        destroyInterstitial();
        this.interstitial = new a.f.a.o0.c_2(this.activity);
        // interstitialAdSpaceId is 0 here when adIdQuaternary was null; the base constructor
        // already nulls ids under five characters, so the constructor's length check passes for
        // any non-null id.
        this.interstitial.getAdSettings().e = this.publisherId;
        this.interstitial.getAdSettings().f = this.interstitialAdSpaceId;

        a.f.a.o0.d_2 callback = new a.f.a.o0.d_2() {

            @Override
            public void a() {
                FlymobBanner.this.listener.onBannerRequestCompleted(REQUEST_STATUS_COMPLETED, requestId, adType, FlymobBanner.this);
            }

            @Override
            public void d() {
                FlymobBanner.this.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, adType, FlymobBanner.this);
                // After a failure the field is null, so showInterstitial returns false and
                // loadBackPressInterstitial builds a new one.
                FlymobBanner.this.destroyInterstitial();
                FlymobBanner.this.interstitial = null;
            }

            @Override
            public void e() {

            }

            @Override
            public void f() {
            }

            @Override
            public void c() {
            }

        };

        a.f.a.o0.c_2 view = this.interstitial;
        // The callback is assigned before view.a() is called, so the load outcome goes through it.
        view.e.b = callback;
        view.a();
    }

    @Override
    public void loadInterstitial(int requestId) {
        if (this.failed) {
            this.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, INTERSTITAL_BANNER, this);
            destroyInterstitial();
        } else {
            loadAd(requestId, INTERSTITAL_BANNER);
        }
    }

    @Override
    public void loadRewardedVideo(int requestId) {
        this.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, REWARDED_ADD_BANNER, this);
    }

    @Override
    public boolean showInterstitial(boolean forced) {
        if (this.interstitial != null && this.interstitial.c()) {
            this.interstitial.g();
            return true;
        }
        return false;
    }

    @Override
    public boolean showRewardedVideo() {
        return false;
    }

    @Override
    public void destroyAd(int requestId) {
        closeAdView();
        destroyInterstitial();
        if (adViewFlymob != null) removeBanner(-1);
    }

    /**
     * State 0 closes the inline view and state 1 destroys the interstitial; other
     * states do nothing.
     */
    @Override
    public void onStateChanged(int state) {
        if (state == IN_APP_BANNER) {
            closeAdView();
        } else if (state == INTERSTITAL_BANNER) {
            destroyInterstitial();
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void loadInlineBanner(final int requestId) throws Exception {
        if (this.failed) {
            this.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, IN_APP_BANNER, this);

            if (this.adViewFlymob != null) {
                try {
                    adViewFlymob.d();
                } catch (Exception e) { }
            }
        } else {
            closeAdView();
            this.adViewFlymob = new j(this.activity);
            this.adViewFlymob.setLocationUpdateEnabled(true);
            this.adViewFlymob.getAdSettings().e = this.publisherId;
            this.adViewFlymob.getAdSettings().f = this.bannerAdSpaceId;
            this.adViewFlymob.setAutoReloadFrequency(60);
            this.adViewFlymob.a();

            this.adViewFlymob.a(new a.f.a.c_2() {
                @Override
                public void a(a.f.a.b_2 ad, f0 error) {
                    // Both outcomes arrive here. Only an error whose a_5 equals the ERROR constant
                    // is a failure; any other value shows the banner with the 50 dp layoutParams.
                    if (((a.f.a.n0.d_2) error).a_5 == a.f.a.k0.n.a_2.ERROR) {
                        FlymobBanner.this.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, IN_APP_BANNER, FlymobBanner.this);
                        FlymobBanner.this.closeAdView();
                    } else {
                        FlymobBanner.this.showBannerView(FlymobBanner.this.adViewFlymob, requestId, FlymobBanner.this.layoutParams);
                    }
                }
            });

        }
    }

    @Override
    public void loadPrimaryBanner(int requestId) throws Exception {
    }

    /**
     * Any exception thrown by b() is swallowed and the field is nulled either way, so callers can
     * invoke this whether or not an interstitial exists.
     */
    public final void destroyInterstitial() {
        if (this.interstitial != null) {
            try {
                interstitial.b();
            } catch (Exception e) {
            }
            this.interstitial = null;
        }
    }

    /**
     * Calls d() on the inline view and ignores exceptions, but leaves adViewFlymob set, so
     * destroyAd and reloadInlineBanner still see it afterwards.
     */
    public final void closeAdView() {
        if (this.adViewFlymob != null) {
            try {
                adViewFlymob.d();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void loadBackPressInterstitial(int requestId) {
        // With an interstitial already held it reports REQUEST_STATUS_COMPLETED at once and loads
        // nothing; the failed flag is not consulted here.
        if(interstitial == null) {
            loadAd(requestId, BACK_PRESS_INTERSTITAL);
        } else {
            listener.onBannerRequestCompleted(REQUEST_STATUS_COMPLETED, requestId,BACK_PRESS_INTERSTITAL,this);
        }
    }

    @Override
    public void reloadInlineBanner() {
        if (adViewFlymob != null) {
            adViewFlymob.d();
            removeBanner(-1);
            // Requests a fresh in-app banner under a random id from 0 to Integer.MAX_VALUE - 1,
            // after clearing the container without a report.
            listener.showInAppBanner(new Random().nextInt(Integer.MAX_VALUE));
        }
    }
}
