package app.prefs.debug;

import a.f.a.n0.m.e_2;

import e.c_2;
import e.k.c.j;
import e.k.c.l;
import e.m.f_2;

/**
 * Holder for a label and tag, reached as a lazily created singleton through Companion.getInstance.
 */
public final class DebugInfoCollector {
    public static final Companion companion = new Companion(null);
    /**
     * Creation is deferred to DebugInfoCollectorInitializer until getInstance is first called.
     */
    public static final c_2 instanceHolder = e_2.a(DebugInfoCollectorInitializer.initializer);
    public String label;
    public String tag;

    public static final class Companion {
        public static final f_2[] delegates;

        static {
            f_2[] properties = new f_2[1];
            j instanceProperty = new j(l.a(Companion.class), "instance", "getInstance()Lcom/zendarix/payalnik/api/network/debug/DebugInfoCollector;");
            l.a.a(instanceProperty);
            properties[0] = instanceProperty;
            delegates = properties;
        }

        public Companion() {
        }

        /**
         * Every call returns the same instance; the property lookup does not affect the result.
         */
        public final DebugInfoCollector getInstance() {
            c_2 holder = DebugInfoCollector.instanceHolder;
            Companion companion = DebugInfoCollector.companion;
            f_2 property = delegates[0];
            return (DebugInfoCollector) ((e.e_2) holder).a();
        }

        // Overload taking the Kotlin default-constructor marker
        public Companion(e.k.c.e_2 marker) {
        }
    }

    public DebugInfoCollector() {
    }

    // Overload taking the Kotlin default-constructor marker
    public DebugInfoCollector(e.k.c.e_2 marker) {
    }

}
