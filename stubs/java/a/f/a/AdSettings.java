// Stand-in for Smaato SOMA com.smaato.soma.AdSettings as the app writes it: e = publisherId,
// f = adspaceId.
package a.f.a;

public class AdSettings {

    /** publisherId */
    public long e;
    /** adspaceId */
    public long f;
}
