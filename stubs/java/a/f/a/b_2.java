// Stand-in for Smaato SOMA com.smaato.soma.AdDownloaderInterface (obfuscated a.f.a.b_2): the
// source a received banner comes from (the banner view a.f.a.j).
package a.f.a;

public interface b_2 {
}
