package app.prefs.debug;

import e.k.c.h_2;

/**
 * Factory invoked once by the lazy holder in DebugInfoCollector to create its singleton.
 */
public final class DebugInfoCollectorInitializer extends h_2 implements e.k.b.a_2 {
    public static final DebugInfoCollectorInitializer initializer = new DebugInfoCollectorInitializer();

    @Override
    public Object invoke() {
        // Passes null as the default-constructor marker; both constructors are empty.
        return new DebugInfoCollector(null);
    }

    public DebugInfoCollectorInitializer() {
        super(0);
    }
}
