// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdRequest (obfuscated a.d.b.c.a.d_2)
// and its Builder (a_2, build() = a()).
package a.d.b.c.a;

public final class d_2 {

    d_2() {
    }

    /** AdRequest.Builder */
    public static final class a_2 {

        /** build() */
        public d_2 a() {
            return new d_2();
        }
    }
}
