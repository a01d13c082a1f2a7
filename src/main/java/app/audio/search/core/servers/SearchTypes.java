package app.audio.search.core.servers;

/**
 * Search types a server's search action takes besides the plain name search (ApiRequest's 10000
 * and 10001 and its typeConstants).
 */
public final class SearchTypes {
    /** The top playlist, asked without a query. */
    public static final int precisePlaylist = 10002;

    /**
     * Only holds constants; no instances.
     */
    private SearchTypes() {
    }
}
