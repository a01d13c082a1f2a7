package app.media.fetch;

/**
 * Constants shared by the resolvers.
 */
public final class ResolverConstants {

    /** Ends a line in a resolver's log buffer. */
    public static final String NEW_LINE = "\n";

    /**
     * Only holds constants; no instances.
     */
    private ResolverConstants() {
    }
}
