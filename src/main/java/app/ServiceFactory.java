/*
 * Zero-argument Kotlin function object whose invoke builds and returns a new SecureConstants on
 * each call; INSTANCE is the shared instance.
 */
package app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ServiceFactory extends Lambda<Object> implements Function0<Object> {
    public static final ServiceFactory INSTANCE = new ServiceFactory();

    public ServiceFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new SecureConstants();
    }
}
