// Stand-in for the Smaato SOMA SDK's ReceivedBannerInterface as the report code names it
// (sdk.ads.core.AdData): the received ad; its data is in sdk.ads.core.banner.AdResponse.
package sdk.ads.core;

public interface AdData {
}
