// Stand-in for Smaato SOMA com.smaato.soma.ReceivedBannerInterface (obfuscated a.f.a.f0).
package a.f.a;

public interface f0 {
}
