package app;

import e.k.b.a_2;
import e.k.c.h_2;

/**
 * Lazy initializer whose invoke returns a new SecureConstants on each call; any caching is left to
 * whoever holds it.
 */
public final class ServiceFactory extends h_2 implements a_2 {
    public static final ServiceFactory INSTANCE = new ServiceFactory();

    public ServiceFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        // A fresh instance is built per call, so callers share nothing through this factory.
        return new SecureConstants();
    }
}
