// Stand-in for the Smaato SOMA SDK's drawable ids used by the report code: the app's resources.
package sdk.ads.core;

import com.belorusskyi.gambit.R;

public final class ResDrawables {

    public static final int ic_report_ad_20dp = R.drawable.ic_report_ad_20dp;

    private ResDrawables() {
    }
}
