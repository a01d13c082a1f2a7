/*
 * Zero-argument Kotlin function kept as one static INSTANCE; invoke returns
 * SecureConstants.companion.getInstance(), and SocketServer hands it to LazyKt.lazy.
 */
package app.net.server;

import app.SecureConstants;

import kotlin.jvm.internal.Lambda;

public final class ConfigProvider extends Lambda implements kotlin.jvm.functions.Function0 {

    public static final ConfigProvider INSTANCE;

    public Object invoke() {
        return SecureConstants.companion.getInstance();
    }

    public ConfigProvider() {
        super(0);
    }

    static {
        ConfigProvider provider = new ConfigProvider();
        INSTANCE = provider;
    }
}
