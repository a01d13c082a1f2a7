package app.util;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Helpers for OkHttp responses.
 */
public final class ResponseUtils {

    /** The length of the response's body as the server declares it, or -1 when unknown. */
    public static long bodySize(Response response) {
        ResponseBody body = response.body();
        // A null body and an undeclared length both give -1, so a caller cannot tell them apart.
        return body != null ? body.contentLength() : -1L;
    }

    private ResponseUtils() {
    }
}
