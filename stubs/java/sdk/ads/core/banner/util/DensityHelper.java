// Stand-in for the Smaato SOMA SDK's density converter (the report code calls it DensityHelper):
// dp to pixels at the device's density.
package sdk.ads.core.banner.util;

import android.content.res.Resources;

public final class DensityHelper {

    private static final DensityHelper INSTANCE = new DensityHelper();

    public static DensityHelper getInstance() {
        return INSTANCE;
    }

    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
