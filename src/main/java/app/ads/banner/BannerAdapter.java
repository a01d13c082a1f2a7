/*
 * Base for AdmobBanner, FlymobBanner and StartAppBanner. The constructor stores the activity and
 * listener, finds the ad container, and keeps each of four string params only when it is non-null
 * and at least five characters long. Subclasses implement the load and show methods. They call
 * showBannerView or removeBanner to place or clear a banner and report the outcome under
 * IN_APP_BANNER. The remaining hooks do nothing unless overridden.
 */
package app.ads.banner;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.ads.AdPreferences;
import com.zendarix.payalnik.ads.BannerAdManager;

import static com.zendarix.payalnik.ads.BannerAdManager.IN_APP_BANNER;
import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_COMPLETED;
import static com.zendarix.payalnik.ads.BannerAdManager.REQUEST_STATUS_FAILED;

public abstract class BannerAdapter {
    public BannerAdapter(MainActivity activity, String[] params, BannerAdManager listener, AdNetworkNames networkNames) {
        this.requested = false;
        this.shown = false;

        this.activity = activity;
        this.listener = listener;

        // container is null if the layout has no such view; showBannerView and removeBanner then
        // skip the view work, but both still report to the listener.
        this.container = (RelativeLayout) this.activity.findViewById(R.id.advertisingviewholder);

        // params needs at least four entries or ArrayIndexOutOfBoundsException is thrown; a value
        // of four characters, such as "abcd", becomes null.
        this.networkName = params[0] == null || params[0].length() < 5 ?
                null : params[0];

        this.adIdSecondary = params[1] == null || params[1].length() < 5 ?
                null : params[1];

        this.adIdTertiary = params[2] == null || params[2].length() < 5 ?
                null : params[2];

        this.adIdQuaternary = params[3] == null || params[3].length() < 5 ?
                null : params[3];
    }

    /**
     * Reports completion before touching views, then replaces whatever the container holds with
     * banner, using layoutParams only when non-null, and invalidates the content root.
     */
    public void showBannerView(View banner, int requestId, RelativeLayout.LayoutParams layoutParams) {
        this.listener.onBannerRequestCompleted(REQUEST_STATUS_COMPLETED, requestId, IN_APP_BANNER, this);
        if (container != null) {
            this.container.removeAllViews();
            if (layoutParams == null) {
                this.container.addView(banner);
            } else {
                this.container.addView(banner, layoutParams);
            }
            View rootView = this.activity.findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.invalidate();
            }
        }

    }

    /**
     * Callers pass -1 to clear the container silently. Only a positive requestId is reported as
     * REQUEST_STATUS_FAILED and triggers a root redraw; for example, 7 clears and reports, while
     * -1 or 0 only clears.
     */
    public void removeBanner(int requestId) {
        if (container != null) {
            container.removeAllViews();
            container.invalidate();
        }
        if (requestId > 0) {
            listener.onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, IN_APP_BANNER, this);
            View rootView = this.activity.findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.invalidate();
            }
        }
    }

    /**
     * Called from the subclasses' rewarded callbacks; it stores AdPreferences' rewarded banner
     * schedule value as its rewarded requests value.
     */
    public void scheduleRewarded(){
        AdPreferences instance = AdPreferences.getInstance();
        instance.putRewardedRequests(instance.getRewardedBannerSchedule());
    }

    public void loadBackPressInterstitial(int id) {
    }

    public MainActivity activity;
    public BannerAdManager listener;
    public RelativeLayout container;

    public String networkName;
    public String adIdSecondary;
    public String adIdTertiary;
    public String adIdQuaternary;

    public boolean requested;
    public boolean shown;

    public void saveInstanceState(Bundle saved) {
    }

    abstract public boolean showInterstitial(boolean forced);

    abstract public void loadInterstitial(int id) throws Exception;

    abstract public boolean isReady();

    abstract public void loadRewardedVideo(int id) throws Exception;

    abstract public boolean showRewardedVideo();

    abstract public void destroyAd(int id);

    public void onStateChanged(int id) {
    }

    abstract public void loadPrimaryBanner(int requestId) throws Exception;

    abstract public void loadInlineBanner(int requestId) throws Exception;

    abstract public void reloadInlineBanner();
}
