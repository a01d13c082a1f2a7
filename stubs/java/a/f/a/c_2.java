// Stand-in for Smaato SOMA com.smaato.soma.AdListenerInterface (obfuscated a.f.a.c_2):
// onReceiveAd(AdDownloaderInterface, ReceivedBannerInterface) = a(b_2, f0).
package a.f.a;

public interface c_2 {

    void a(b_2 sender, f0 receivedBanner);
}
