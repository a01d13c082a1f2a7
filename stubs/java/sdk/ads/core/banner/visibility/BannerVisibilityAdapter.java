// Stand-in for the Smaato SOMA SDK's visibility listener of the ad web view as the report code
// casts it: the listener ReportableBannerView tells, holding the banner's visibility state.
package sdk.ads.core.banner.visibility;

import ads.banner.report.ReportableBannerView;

public class BannerVisibilityAdapter implements ReportableBannerView.VisibilityListener {

    public BannerVisibilityState state = new BannerVisibilityState();
}
