// Stand-in for the Smaato SOMA SDK's banner views that can hand out their activity (the
// interstitial banner view's getActivityContext()), as the report code checks for it.
package sdk.ads.core.activity;

import android.content.Context;

public interface ActivityContextProvider {

    Context getActivityContext();
}
