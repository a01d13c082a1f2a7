// Stand-in for Smaato SOMA com.smaato.soma.interstitial.InterstitialAdListener (obfuscated
// a.f.a.o0.d_2), its five callbacks under the names the app overrides.
package a.f.a.o0;

public interface d_2 {

    /** onReadyToShow() */
    void a();

    /** onFailedToLoadAd() */
    void d();

    /** onWillShow() */
    void c();

    /** onWillOpenLandingPage() */
    void e();

    /** onWillClose() */
    void f();
}
