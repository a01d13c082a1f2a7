/*
 * Keeps one lazily created DebugInfoCollector holding two strings, label and tag, which start null
 * and are assigned only by callers. instanceHolder wraps DebugInfoCollectorInitializer.initializer
 * in kotlin lazy, so the object is built on the first getInstance call, from either the static
 * method or the companion. Each later call returns that same object.
 */
package app.prefs.debug;

import kotlin.LazyKt;

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class DebugInfoCollector {
    public static final Companion companion = new Companion(null);
    public static final Lazy<Object> instanceHolder = LazyKt.lazy(DebugInfoCollectorInitializer.initializer);
    public String label;
    public String tag;

    public static final class Companion {
        public static final KProperty[] delegates;

        static {
            KProperty[] properties = new KProperty[1];
            // Metadata naming the instance property for delegates[0]; it does not create the
            // collector.
            PropertyReference1Impl instanceProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/zendarix/payalnik/api/network/debug/DebugInfoCollector;");
            Reflection.property1(instanceProperty);
            properties[0] = instanceProperty;
            delegates = properties;
        }

        public Companion() {
        }

        /**
         * Every call returns the same instance.
         */
        public final DebugInfoCollector getInstance() {
            Lazy<Object> holder = DebugInfoCollector.instanceHolder;
            return (DebugInfoCollector) holder.getValue();
        }

        // Overload taking the Kotlin default-constructor marker
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        }
    }

    // The singleton, for Kotlin callers (DebugInfoCollector.getInstance())
    public static DebugInfoCollector getInstance() {
        return companion.getInstance();
    }

    public DebugInfoCollector() {
    }

    // Overload taking the Kotlin default-constructor marker
    public DebugInfoCollector(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }

}
