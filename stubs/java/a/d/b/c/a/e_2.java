// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdSize (obfuscated a.d.b.c.a.e_2):
// only the size constant the app asks for (k: full width, height chosen by the ad, 50 dp here).
package a.d.b.c.a;

public final class e_2 {

    public static final e_2 k = new e_2(-1, 50);

    public final int width;
    public final int height;

    public e_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
