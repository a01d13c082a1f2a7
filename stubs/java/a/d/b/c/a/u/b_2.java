// Stand-in for Google Mobile Ads com.google.android.gms.ads.reward.RewardedVideoAd (obfuscated
// a.d.b.c.a.u.b_2). The app casts it to its implementation a.d.b.c.e.a.od for every call.
package a.d.b.c.a.u;

public interface b_2 {
}
