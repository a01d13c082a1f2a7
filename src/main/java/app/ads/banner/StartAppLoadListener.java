/*
 * Forwards one request's load outcome to the owning StartAppBanner's BannerAdManager, carrying the
 * request code and ad type captured at construction; the Ad object is not passed on.
 */
package app.ads.banner;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_COMPLETED;
import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_FAILED;

public class StartAppLoadListener implements AdEventListener {

    public final int requestCode;
    public final StartAppBanner owner;
    public final int adType;

    /**
     * type is the BannerAdManager ad-kind constant, such as INTERSTITAL_BANNER or
     * BACK_PRESS_INTERSTITAL, echoed back unchanged.
     */
    public StartAppLoadListener(StartAppBanner parent, int requestCode, int type) {
        this.owner = parent;
        this.requestCode = requestCode;
        this.adType = type;
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        owner.listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestCode, adType, owner);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        owner.listener.onBannerRequestCompleted(REQUEST_STATUS_COMPLETED, requestCode, adType, owner);
    }
}
