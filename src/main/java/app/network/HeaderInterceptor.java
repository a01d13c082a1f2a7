package app.network;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor; mode 0 serves the custom TLS client and mode 1 the fallback client, and both
 * do the same thing.
 */
public final class HeaderInterceptor implements Interceptor {
    public static final HeaderInterceptor HEADERS_INTERCEPTOR = new HeaderInterceptor(0);
    public static final HeaderInterceptor CACHE_INTERCEPTOR = new HeaderInterceptor(1);
    public final int mode;

    // Both modes proceed with the request rebuilt from a copy of its headers.
    @Override
    public final Response intercept(Interceptor.Chain chain) {
        try {
            switch (mode) {
                case 0: {
                    Interceptor.Chain realChain = chain;
                    Request request = realChain.request();
                    Headers.Builder headers = request.headers().newBuilder();
                    Request.Builder requestBuilder = request.newBuilder();
                    // The copy keeps each header's name and value pairs intact: Accept: json stays
                    // name then value.
                    Headers copiedHeaders = headers.build();
                    // The rebuilt request carries its own copy of the headers, so changes downstream
                    // do not touch the original request's headers.
                    requestBuilder.headers(copiedHeaders);
                    return realChain.proceed(requestBuilder.build());
                }
                case 1: {
                    Interceptor.Chain realChain = chain;
                    Request request = realChain.request();
                    Headers.Builder headers = request.headers().newBuilder();
                    Request.Builder requestBuilder = request.newBuilder();
                    Headers copiedHeaders = headers.build();
                    requestBuilder.headers(copiedHeaders);
                    return realChain.proceed(requestBuilder.build());
                }
                default:
                    // Only modes 0 and 1 exist; any other mode throws a NullPointerException here.
                    throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public HeaderInterceptor(int mode) {
        this.mode = mode;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions such as IOException pass through without
        // being wrapped.
        throw (T) thrown;
    }
}
