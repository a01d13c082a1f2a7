// Stand-in for Google Mobile Ads' internal MobileAds singleton (obfuscated a.d.b.c.e.a.pw1):
// a() = the instance, a(context, appId, listener) = MobileAds.initialize, a(context) =
// MobileAds.getRewardedVideoAdInstance. Every Google ad load on this machine succeeds.
package a.d.b.c.e.a;

import android.content.Context;

public final class pw1 {

    private static final pw1 INSTANCE = new pw1();

    public static pw1 a() {
        return INSTANCE;
    }

    /** MobileAds.initialize(context, applicationId, listener) */
    public void a(Context context, String applicationId, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete();
        }
    }

    /** MobileAds.getRewardedVideoAdInstance(context) */
    public a.d.b.c.a.u.b_2 a(Context context) {
        return new od(context);
    }

    /** com.google.android.gms.ads.initialization.OnInitializationCompleteListener */
    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }
}
