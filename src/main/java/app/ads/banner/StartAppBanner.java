/*
 * Implements BannerAdapter with StartAppAd objects for interstitial and rewarded ads and a Banner
 * view for the inline slot. The constructor initialises StartAppSDK with the secondary id and sets
 * return-ad and splash behaviour from marker strings in the tertiary and quaternary ids. Load
 * results reach BannerAdManager through StartAppLoadListener and StartAppRewardListener. A
 * completed rewarded video triggers scheduleRewarded through StartAppVideoListener. Inline results
 * arrive through an anonymous BannerListener.
 */
package app.ads.banner;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.ads.BannerAdManager;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppAd.AdMode;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Random;

import static com.zendarix.payalnik.ads.BannerAdManager.BACK_PRESS_INTERSTITAL;
import static com.zendarix.payalnik.ads.BannerAdManager.INTERSTITAL_BANNER;
import static com.zendarix.payalnik.ads.BannerAdManager.IN_APP_BANNER;
import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_COMPLETED;

public class StartAppBanner extends BannerAdapter {
    public StartAppAd interstitialAd;
    public StartAppAd rewardedAd;
    public Banner banner;

    public StartAppBanner(MainActivity activity, String[] params, BannerAdManager listener, AdNetworkNames networkNames) {
        super(activity, params, listener, networkNames);

        String returnAdsMarker = adIdTertiary;
        // Return ads are on only when the tertiary id equals this exact marker.
        boolean returnAds = returnAdsMarker != null && returnAdsMarker.equals("shretads");

        // adIdSecondary is passed as it stands, null included when the second parameter was under
        // five characters.
        StartAppSDK.init(activity, adIdSecondary, returnAds);
        StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), true);
        // Splash ads stay enabled only when the quaternary id equals the fixed marker string
        // compared here; any other value, or null, disables them.
        if (adIdQuaternary == null || !adIdQuaternary.equals("shsplshads")) {
            StartAppAd.disableSplash();
        }
    }

    @Override
    public void loadBackPressInterstitial(int requestId) {
        // Builds and loads a back-press interstitial only when none is held; otherwise it neither
        // loads nor reports.
        if (interstitialAd == null) {
            interstitialAd = new StartAppAd(activity);
            // This local shadows the inherited listener field; StartAppLoadListener reaches
            // BannerAdManager through owner.listener.
            AdEventListener listener = new StartAppLoadListener( StartAppBanner.this,requestId, BACK_PRESS_INTERSTITAL);
            interstitialAd.loadAd(AdMode.AUTOMATIC, listener);
        }
    }

    @Override
    public void loadInterstitial(int requestId) throws Exception {
        interstitialAd = new StartAppAd(activity);
        AdEventListener listener = new StartAppLoadListener( StartAppBanner.this,requestId, INTERSTITAL_BANNER);
        interstitialAd.loadAd(AdMode.AUTOMATIC, listener);
    }

    @Override
    public void loadRewardedVideo(int requestId) {
        rewardedAd = new StartAppAd(activity);
        AdEventListener listener = new StartAppRewardListener(StartAppBanner.this, requestId);
        rewardedAd.loadAd(AdMode.REWARDED_VIDEO,listener);
        // Load results go to StartAppRewardListener; video completion goes to
        // StartAppVideoListener, which calls scheduleRewarded.
        rewardedAd.setVideoListener(new StartAppVideoListener(this));
    }

    @Override
    public boolean showInterstitial(boolean forced) {
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean isReady() {
        return rewardedAd !=null && rewardedAd.isReady();
    }

    @Override
    public boolean showRewardedVideo() {
        if (isReady()) {
            rewardedAd.showAd();
            return true;
        }
        return false;
    }

    @Override
    public void destroyAd(int requestId) {
        // Clears the container silently only if a banner was ever created; interstitialAd and
        // rewardedAd are kept.
        if (banner != null) removeBanner(-1);
    }

    @Override
    public void saveInstanceState(Bundle saved) {
        if (interstitialAd != null) {
            interstitialAd.onSaveInstanceState(saved);
        }
    }

    @Override
    public void loadPrimaryBanner(int requestId) throws Exception {
    }

    @Override
    public void onStateChanged(int state) {
        // IN_APP_BANNER clears the container without reporting; every other state is ignored.
        if(state==IN_APP_BANNER){
            removeBanner(-1);
        }
    }

    @Override
    public void loadInlineBanner(final int requestId) throws Exception {
        this.banner = new Banner(activity, new BannerListener() {
            @Override
            public void onFailedToReceiveAd(View banner) {
                // removeBanner clears the container and reports REQUEST_STATUS_FAILED only for a
                // positive requestId.
                removeBanner(requestId);
            }

            @Override
            public void onReceiveAd(View banner) {
                addBannerView(banner, requestId);
            }

            @Override
            public void onClick(View banner) {
            }
        });
        // Success is reported, and the banner added, when onReceiveAd comes.
        banner.showBanner();
    }

    /**
     * Reports completion first, even with no container. Unlike showBannerView, it does not clear
     * the container, and it adds this.banner rather than its argument, wrap-content size, centred
     * horizontally at the top.
     */
    public void addBannerView(View banner, int requestId) {
        this.listener.onBannerRequestCompleted(REQUEST_STATUS_COMPLETED, requestId, IN_APP_BANNER, this);
        if (this.container != null) {
            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.container.addView(this.banner, bannerParams);
        }
    }

    @Override
    public void reloadInlineBanner() {
        // Clears the container without a report and asks for a new in-app banner under a random
        // id; banner itself stays set.
        if(banner!=null) {
            removeBanner(-1);
            listener.showInAppBanner(new Random().nextInt(Integer.MAX_VALUE));
        }
    }


}
