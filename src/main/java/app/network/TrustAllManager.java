/*
 * X509 trust manager built on the platform default: the constructor initializes a
 * TrustManagerFactory with the default algorithm and a null KeyStore, which selects the system's
 * default trust store, and keeps its first manager. Server chains are rejected on null arguments
 * and otherwise handed to that platform manager, which throws CertificateException when it does
 * not trust them. Client checks only reject null arguments.
 */
package app.network;

import kotlin.jvm.internal.Intrinsics;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    private final X509TrustManager platformTrustManager;

    public TrustAllManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        // The cast throws ClassCastException if the factory's first manager is not an
        // X509TrustManager.
        platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) {
        if (certificates == null) {
            Intrinsics.checkParameterIsNotNull(certificates, "certs");
            throw null;
        } else if (authType == null) {
            Intrinsics.checkParameterIsNotNull(authType, "authType");
            throw null;
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        if (certificates == null) {
            Intrinsics.checkParameterIsNotNull(certificates, "certs");
            throw null;
        } else if (authType == null) {
            Intrinsics.checkParameterIsNotNull(authType, "authType");
            throw null;
        }
        platformTrustManager.checkServerTrusted(certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array lists no accepted issuers for client certificate selection.
        return new X509Certificate[0];
    }
}
