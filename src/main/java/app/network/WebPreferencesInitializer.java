/*
 * Supplies the lazily built WebPreferences singleton: instanceHolder calls invoke once, which
 * constructs it through the marker constructor and loads stored settings.
 */
package app.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class WebPreferencesInitializer extends Lambda<Object> implements Function0<Object> {
    public static final WebPreferencesInitializer INSTANCE = new WebPreferencesInitializer();

    public WebPreferencesInitializer() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new WebPreferences(null);
    }
}
