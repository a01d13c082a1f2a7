package app.network;

import e.k.b.a_2;
import e.k.c.h_2;

import java.net.CookieManager;

/**
 * Lazy initializer that produces a new CookieManager with default policy on each invoke.
 */
public final class CookieManagerFactory extends h_2 implements a_2 {
    public static final CookieManagerFactory INSTANCE = new CookieManagerFactory();

    public CookieManagerFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        // Not the manager installed by createService; that one is built there with ACCEPT_ALL.
        return new CookieManager();
    }
}
