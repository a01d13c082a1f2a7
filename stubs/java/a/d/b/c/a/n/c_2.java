// Stand-in for Google Mobile Ads com.google.android.gms.ads.doubleclick.PublisherAdRequest
// (obfuscated a.d.b.c.a.n.c_2), its Builder (a_2) and the constructor the app calls with the
// builder.
package a.d.b.c.a.n;

public final class c_2 {

    public c_2(a_2 builder, Object unused) {
    }

    /** PublisherAdRequest.Builder */
    public static final class a_2 {
    }
}
