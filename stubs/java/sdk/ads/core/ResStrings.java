// Stand-in for the Smaato SOMA SDK's string ids used by the report code: the app's resources.
package sdk.ads.core;

import com.belorusskyi.gambit.R;

public final class ResStrings {

    public static final int report_ad_message = R.string.report_ad_message;
    public static final int yes = R.string.yes;
    public static final int no = R.string.no;
    public static final int report_ad_title_reason = R.string.report_ad_title_reason;
    public static final int report_ad_reason_not_specified = R.string.report_ad_reason_not_specified;

    private ResStrings() {
    }
}
