// Stand-in for Google Mobile Ads com.google.android.gms.ads.reward.RewardedVideoAdListener
// (obfuscated a.d.b.c.a.u.c_2), its eight callbacks under the names the app overrides.
package a.d.b.c.a.u;

import a.d.b.c.e.a.id;

public interface c_2 {

    /** onRewardedVideoAdLoaded() */
    void C();

    /** onRewardedVideoAdFailedToLoad(errorCode) */
    void a(int errorCode);

    /** onRewardedVideoCompleted() */
    void d();

    /** onRewardedVideoAdOpened() */
    void c();

    /** onRewardedVideoStarted() */
    void x();

    /** onRewardedVideoAdClosed() */
    void y();

    /** onRewarded(RewardItem) */
    void a(id reward);

    /** onRewardedVideoAdLeftApplication() */
    void v();
}
