package app.network;

import e.k.c.h_2;

/**
 * Factory run once by the lazy holder in WebPreferences to create the singleton.
 */
public final class WebPreferencesInitializer extends h_2 implements e.k.b.a_2 {
    public static final WebPreferencesInitializer INSTANCE = new WebPreferencesInitializer();

    public WebPreferencesInitializer() {
        super(0);
    }

    @Override
    public Object invoke() {
        // Uses the marker constructor, which reads the default domain through getDomain.
        return new WebPreferences(null);
    }
}
