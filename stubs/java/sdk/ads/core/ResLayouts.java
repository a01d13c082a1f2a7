// Stand-in for the Smaato SOMA SDK's layout ids used by the report code: the app's resources.
package sdk.ads.core;

import com.belorusskyi.gambit.R;

public final class ResLayouts {

    public static final int report_ad_radios = R.layout.report_ad_radios;

    private ResLayouts() {
    }
}
