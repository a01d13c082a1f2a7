/*
 * Builds the DebugInfoCollector singleton on demand: the lazy holder runs invoke once, creating it
 * through the marker constructor with label and tag null.
 */
package app.prefs.debug;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DebugInfoCollectorInitializer extends Lambda<Object> implements Function0<Object> {
    public static final DebugInfoCollectorInitializer initializer = new DebugInfoCollectorInitializer();

    @Override
    public Object invoke() {
        return new DebugInfoCollector(null);
    }

    public DebugInfoCollectorInitializer() {
        super(0);
    }
}
