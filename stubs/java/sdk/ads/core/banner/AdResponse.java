// Stand-in for the Smaato SOMA SDK's ReceivedBanner data as the report code reads it
// (sdk.ads.core.banner.AdResponse): session, click and redirect URLs, markup, tracking URLs, type.
package sdk.ads.core.banner;

import java.util.Vector;

import sdk.ads.core.AdData;

public class AdResponse implements AdData {

    public String sessionId;
    public String clickUrl;
    public String markup;
    public String redirectUrl;
    public String sci;
    public AdType adType;
    public Vector<String> trackingUrls = new Vector<String>();
}
