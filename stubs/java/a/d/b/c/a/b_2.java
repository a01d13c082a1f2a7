// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdListener (obfuscated a.d.b.c.a.b_2):
// the callbacks of an interstitial or banner load. Only the two the app overrides.
package a.d.b.c.a;

public abstract class b_2 {

    /** onAdFailedToLoad(errorCode) */
    public void a(int errorCode) {
    }

    /** onAdLoaded() */
    public void d() {
    }
}
