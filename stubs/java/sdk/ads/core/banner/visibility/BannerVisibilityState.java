// Stand-in for the Smaato SOMA SDK's banner visibility state as the report code calls it: whether
// the banner is visible, told of changes.
package sdk.ads.core.banner.visibility;

public class BannerVisibilityState {

    public boolean bannerVisible;

    public void onVisibilityChanged(boolean visible) {
        bannerVisible = visible;
    }
}
