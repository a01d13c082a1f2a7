// Stand-in for the Smaato SOMA SDK's AdSettings as the report code reads it: publisher and
// adspace id of the banner.
package sdk.ads.core;

public class AdSettings {

    public long publisherId;
    public long adSpaceId;

    public AdSettings(long publisherId, long adSpaceId) {
        this.publisherId = publisherId;
        this.adSpaceId = adSpaceId;
    }
}
