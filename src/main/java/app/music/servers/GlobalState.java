/*
 * Holds one shared static string and an eagerly created singleton instance.
 */
package app.music.servers;

public final class GlobalState {
    public static String cachedValue;

    public static final GlobalState instance;

    static {
        final GlobalState state = new GlobalState();
        instance = state;
    }
}
