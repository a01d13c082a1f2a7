/*
 * Reports one rewarded load outcome to the owning StartAppBanner's BannerAdManager under the fixed
 * REWARDED_ADD_BANNER kind, unlike StartAppLoadListener, which takes the kind as a parameter.
 */
package app.ads.banner;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_COMPLETED;
import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_FAILED;
import static com.zendarix.payalnik.ads.BannerAdManager.REWARDED_ADD_BANNER;

public class StartAppRewardListener implements AdEventListener {
    public final int requestId;
    public final StartAppBanner owner;

    /**
     * requestId is the id given to loadRewardedVideo and is echoed back in both callbacks.
     */
    public StartAppRewardListener(StartAppBanner parent, int requestId) {
        this.owner = parent;
        this.requestId = requestId;
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        owner.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, REWARDED_ADD_BANNER, owner);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        owner.listener.onBannerRequestCompleted(REQUEST_STATUS_COMPLETED, requestId, REWARDED_ADD_BANNER, owner);
    }
}
