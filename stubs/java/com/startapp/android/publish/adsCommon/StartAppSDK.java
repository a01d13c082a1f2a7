// Stand-in for StartApp SDK com.startapp.android.publish.adsCommon.StartAppSDK: init and the user
// consent, which change nothing here. setFailLoads is the test's switch: while it is on, every StartApp
// load (banner, interstitial, rewarded) fails on this machine; otherwise loads succeed.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {

    public static volatile boolean failLoads;

    private StartAppSDK() {
    }

    public static void setFailLoads(boolean fail) {
        failLoads = fail;
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean consent) {
    }
}
