package app.ads.banner;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Reports a load result for the kind given at construction, 1 on receipt and 2 on failure, under
 * the original request code.
 */
public class StartAppLoadListener implements AdEventListener {

    public final int requestCode;
    public final StartAppBanner owner;
    public final int adType;

    public StartAppLoadListener(StartAppBanner parent, int requestCode, int type) {
        this.owner = parent;
        this.requestCode = requestCode;
        this.adType = type;
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        owner.listener.onBannerRequestCompleted(2, requestCode, adType, owner);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        owner.listener.onBannerRequestCompleted(1, requestCode, adType, owner);
    }
}
