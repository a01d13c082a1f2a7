// Stand-in for Smaato SOMA com.smaato.soma.internal.ReceivedBanner (obfuscated a.f.a.n0.d_2): the
// received banner, with its status in a_5; its ad data is the report code's AdResponse.
package a.f.a.n0;

import a.f.a.f0;
import a.f.a.k0.n.a_2;

import sdk.ads.core.banner.AdResponse;

public class d_2 extends AdResponse implements f0 {

    /** getStatus() */
    public a_2 a_5;
}
