/*
 * Gives fixed lowercase identifier strings for ad networks through instance getters; each getter
 * returns a constant literal, and the class holds no state.
 */
package app.ads.banner;

public class AdNetworkNames {
    
    public String getFlymob() {
        return "flymob";
    }
    
    public String getMobday() {
        return "mobday";
    }

    public String getMopub() {
        return "mopub";
    }


    public String getAirpush() {
        return "airpush";
    }


    public String getAdmob() {
        return "admob";
    }


    public String getSmaato() {
        return "smaato";
    }


    public String getStartapp() {
        return "startapp";
    }

}
