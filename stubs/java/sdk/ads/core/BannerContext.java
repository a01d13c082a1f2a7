// Stand-in for the Smaato SOMA SDK's BaseView (the banner view that owns the ad web view) as the
// report code calls it (sdk.ads.core.BannerContext). The Smaato banner stand-in a.f.a.j provides it.
package sdk.ads.core;

import android.os.Handler;

import sdk.ads.core.banner.state.BannerStates;

public interface BannerContext {

    /** the banner's state machine */
    BannerStates getBannerState();

    /** what the shown ad leads to (its click target); empty while no ad is shown */
    String getCurrentPackage();

    AdSettings getAdSettings();

    /** handler of the banner animator; message 101 = the user clicked the ad */
    Handler getBannerAnimatorHandler();
}
