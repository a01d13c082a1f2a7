// Stand-in for StartApp SDK com.startapp.android.publish.adsCommon.StartAppSDK: init and the user
// consent, kept for the session. setFailLoads is the test's switch: while it is on, every StartApp
// load (banner, interstitial, rewarded) fails on this machine; otherwise loads succeed.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {

    public static volatile boolean failLoads;

    static String appId;
    static boolean returnAds;
    static String consentType;
    static long consentTimestamp;
    static boolean consent;

    private StartAppSDK() {
    }

    public static void setFailLoads(boolean fail) {
        failLoads = fail;
    }

    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
        StartAppSDK.returnAds = returnAds;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean consent) {
        StartAppSDK.consentType = consentType;
        StartAppSDK.consentTimestamp = timestamp;
        StartAppSDK.consent = consent;
    }
}
