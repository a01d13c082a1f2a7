// Stand-in for the Smaato SOMA SDK's internal banner state machine (statemachine.BannerState and
// its State enum) as the report code reads it: the current state in the field state.
package sdk.ads.core.banner.state;

public class BannerStates {

    public BannerState state = BannerState.STATE_EMPTY;

    public enum BannerState {
        STATE_EMPTY,
        STATE_BANNERDISPLAYED,
        STATE_BANNEREXPANDED
    }
}
