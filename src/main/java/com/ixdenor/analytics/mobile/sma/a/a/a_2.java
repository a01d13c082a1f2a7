/*
 * Provides one static method that accepts any object and does nothing with it.
 */
package com.ixdenor.analytics.mobile.sma.a.a;

public final class a_2 {
    public static void a(Object obj) {
    }
}
