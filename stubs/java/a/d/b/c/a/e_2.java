// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdSize (obfuscated a.d.b.c.a.e_2):
// only the size constant the app asks for (k: full width, height chosen by the ad, 50 dp here).
package a.d.b.c.a;

public final class e_2 {

    public static final e_2 k = new e_2(50);

    public final int height;

    private e_2(int height) {
        this.height = height;
    }
}
