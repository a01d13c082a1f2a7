// Stand-in for Google Mobile Ads' internal RewardItem implementation (obfuscated a.d.b.c.e.a.id):
// the reward handed to RewardedVideoAdListener.onRewarded.
package a.d.b.c.e.a;

public final class id {
}
