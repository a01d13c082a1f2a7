/*
 * Implements BannerAdapter with three ads: interstitial, rewardedAd and the inline adView. Each
 * load method creates its object and attaches an anonymous callback. That callback reports
 * REQUEST_STATUS_COMPLETED or REQUEST_STATUS_FAILED to the BannerAdManager listener, with the
 * caller's request id and an ad-kind constant. The load then starts the request. The show methods
 * act only on objects that a load has left set. Inline results go through the inherited
 * showBannerView and removeBanner.
 */
package app.ads.banner;

import a.d.b.c.a.i;
import a.d.b.c.e.a.id;
import a.d.b.c.e.a.od;
import a.d.b.c.e.a.pw1;

import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.ads.BannerAdManager;

import java.util.Random;

import static com.zendarix.payalnik.ads.BannerAdManager.ANOTHER_TYPE_BANNER;
import static com.zendarix.payalnik.ads.BannerAdManager.INTERSTITAL_BANNER;
import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_COMPLETED;
import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_FAILED;
import static com.zendarix.payalnik.ads.BannerAdManager.REWARDED_ADD_BANNER;

public final class AdmobBanner extends BannerAdapter {
    public a.d.b.c.a.u.b_2 rewardedAd;
    public i interstitial;
    public a.d.b.c.a.n.d_2 adView;

    public AdmobBanner(MainActivity activity, String[] params, BannerAdManager listener, AdNetworkNames networkNames) {
        super(activity, params, listener, networkNames);
        this.adView = null;

        // adIdSecondary is null when the second parameter was missing or shorter than five
        // characters; it is passed on as is, once per construction, before any load runs.
        String adMobAppId = adIdSecondary;
        pw1.a().a(activity, adMobAppId, null);
    }

    /**
     * Returns false at once when forced is true; otherwise it shows and returns true only if a
     * load left interstitial set and its a() check passes.
     */
    public boolean showInterstitial(boolean forced) {
        if (forced) {
            return false;
        } else {
            i interstitial = this.interstitial;
            if (interstitial != null && interstitial.a()) {
                this.interstitial.a.d();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void loadInterstitial(final int requestId) throws Exception {
        this.interstitial = new i(this.activity);
        this.interstitial.a(this.adIdQuaternary);
        a.d.b.c.a.d_2 request = new a.d.b.c.a.d_2.a_2().a();
        this.interstitial.a(new a.d.b.c.a.b_2() {

            public void a(int error) {
                // The listener hears of the failure before the field is cleared, so afterwards
                // showInterstitial returns false until the next load.
                AdmobBanner.this.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, INTERSTITAL_BANNER, AdmobBanner.this);
                AdmobBanner.this.interstitial = null;
            }

            public void d() {
                AdmobBanner.this.listener.onBannerRequestCompleted(REQUEST_STATUS_COMPLETED, requestId, INTERSTITAL_BANNER, AdmobBanner.this);
            }

        });
        this.interstitial.a(request);
    }

    @Override
    public void loadRewardedVideo(final int requestId) {
        this.rewardedAd = pw1.a().a(this.activity);
        a.d.b.c.a.u.b_2 rewarded = this.rewardedAd;
        a.d.b.c.a.u.c_2 callback = new a.d.b.c.a.u.c_2() {

            @Override
            public void C() {
                AdmobBanner.this.listener.onBannerRequestCompleted(REQUEST_STATUS_COMPLETED, requestId, REWARDED_ADD_BANNER, AdmobBanner.this);
            }

            @Override
            public void a(int error) {
                AdmobBanner.this.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, REWARDED_ADD_BANNER, AdmobBanner.this);
            }

            @Override
            public void d() {
                // d() sends no report to the listener; it only copies the rewarded banner schedule
                // from AdPreferences through scheduleRewarded.
                scheduleRewarded();
            }

            @Override
            public void c() {
            }

            @Override
            public void x() {
            }

            @Override
            public void y() {
            }

            @Override
            public void a(id ad) {
            }

            @Override
            public void v() {
            }
        };
        ((od)rewarded).a(callback);
        a.d.b.c.a.u.b_2 current = this.rewardedAd;
        String unitId = this.adIdQuaternary;
        a.d.b.c.a.d_2 request = new a.d.b.c.a.d_2.a_2().a();
        ((od)current).a(unitId, request);
    }

    @Override
    public boolean showRewardedVideo() {
        if (isReady()) {
            ((od) rewardedAd).b();
            return true;
        }
        return false;
    }

    @Override
    public boolean isReady() {
        a.d.b.c.a.u.b_2 rewarded = this.rewardedAd;
        // False while rewardedAd is null, which is before the first loadRewardedVideo and after
        // destroyAd; otherwise the a() check on the od cast decides.
        return rewarded != null && ((od) rewarded).a();
    }

    /**
     * Clears both ad fields; when an inline view exists it calls a() on it and clears the
     * container with -1, which removeBanner does not report as a failure.
     */
    public void destroyAd(int requestId) {
        this.interstitial = null;
        this.rewardedAd = null;

        if(adView != null) {
            adView.a();
            removeBanner(-1);
        }

    }

    /**
     * Reuses interstitial across calls and reports under ANOTHER_TYPE_BANNER. With none held, it
     * builds one whose success callback reports and then calls a.d(). With one held whose a()
     * check passes, it reports success, calls a.d() and passes a fresh request. Otherwise it
     * reports failure only when a.c() is false.
     */
    @Override
    public void loadPrimaryBanner(final int requestId) throws Exception {
        i current = this.interstitial;
        if (current == null) {
            this.interstitial = new i(this.activity);
            this.interstitial.a(this.adIdQuaternary);
            a.d.b.c.a.d_2 request = new a.d.b.c.a.d_2.a_2().a();
            this.interstitial.a(new a.d.b.c.a.b_2() {

                public void a(int error) {
                    AdmobBanner.this.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, ANOTHER_TYPE_BANNER, AdmobBanner.this);
                    AdmobBanner.this.interstitial = null;
                }

                public void d() {
                    AdmobBanner.this.listener.onBannerRequestCompleted(REQUEST_STATUS_COMPLETED, requestId, ANOTHER_TYPE_BANNER, AdmobBanner.this);
                    AdmobBanner.this.interstitial.a.d();
                }
            });
            this.interstitial.a(request);
        } else {
            if (current.a()) {
                this.listener.onBannerRequestCompleted(REQUEST_STATUS_COMPLETED, requestId, ANOTHER_TYPE_BANNER, this);
                this.interstitial.a.d();
                this.interstitial.a(new a.d.b.c.a.d_2.a_2().a());
            } else if (!this.interstitial.a.c()) {
                this.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, ANOTHER_TYPE_BANNER, this);
            }
        }
    }

    @Override
    public void loadInlineBanner(final int requestId) throws Exception {
        this.adView = new a.d.b.c.a.n.d_2(this.activity);
        this.adView.setAdSizes(a.d.b.c.a.e_2.k);
        this.adView.setAdUnitId(this.adIdTertiary);
        this.adView.setAdListener(new a.d.b.c.a.b_2() {

            @Override
            public void a(int error) {
                // Through removeBanner the container is cleared and a positive requestId is
                // reported as REQUEST_STATUS_FAILED; an id of 0 or below reports nothing.
                AdmobBanner.this.removeBanner(requestId);
            }

            @Override
            public void d() {
                AdmobBanner.this.showBannerView(AdmobBanner.this.adView, requestId, null);
            }

        });
        a.d.b.c.a.n.c_2.a_2 builder = new a.d.b.c.a.n.c_2.a_2();
        a.d.b.c.a.n.c_2 request = new a.d.b.c.a.n.c_2(builder, null);
        this.adView.a(request);
    }

    /**
     * Acts only when an inline view exists: calls its a(), clears the container without a report,
     * then asks the listener for a new in-app banner under a random id from 0 to Integer.MAX_VALUE
     * - 1.
     */
    @Override
    public void reloadInlineBanner() {
        if (adView != null) {
            adView.a();
            removeBanner(-1);
            listener.showInAppBanner(new Random().nextInt(Integer.MAX_VALUE));
        }
    }

}
