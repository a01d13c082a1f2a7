/*
 * Delegates every host name check to the platform's default verifier, captured once when the class
 * loads; INSTANCE is one shared verifier that can be reused everywhere.
 */
package app.media.fetch;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Host name verifier that checks hosts with the platform's default verifier.
 */
public final class TrustAllHostnames implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final TrustAllHostnames INSTANCE = new TrustAllHostnames();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
       return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
