package app.audio.search.core.settings;

/**
 * Server type ids, the same codes as ServerRegistry.setServerTypes and a Track's type.
 */
public final class ServerTypes {
    public static final int SERVER_JMS = 3;

    /**
     * Only holds constants; no instances.
     */
    private ServerTypes() {
    }
}
