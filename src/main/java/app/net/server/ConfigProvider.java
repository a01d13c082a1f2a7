package app.net.server;

import app.SecureConstants;

import e.k.c.h_2;

/**
 * Supplier for the lazy config in SocketServer; each call returns the shared SecureConstants
 * instance.
 */
public final class ConfigProvider extends h_2 implements e.k.b.a_2 {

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
