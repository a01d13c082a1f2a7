/*
 * Zero-argument Kotlin function object whose invoke builds a new java.net.CookieManager on each
 * call, so its shared INSTANCE can serve as a lazy initializer.
 */
package app.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.net.CookieManager;

public final class CookieManagerFactory extends Lambda<Object> implements Function0<Object> {
    public static final CookieManagerFactory INSTANCE = new CookieManagerFactory();

    public CookieManagerFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new CookieManager();
    }
}
