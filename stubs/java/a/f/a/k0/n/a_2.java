// Stand-in for Smaato SOMA com.smaato.soma.bannerutilities.constant.BannerStatus (obfuscated
// a.f.a.k0.n.a_2).
package a.f.a.k0.n;

public enum a_2 {
    SUCCESS,
    ERROR
}
