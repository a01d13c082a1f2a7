package app.network;

import f.b0;
import f.f0;
import f.l0.f.f_2;
import f.t;
import f.v;

import java.util.Collections;
import java.util.List;

/**
 * OkHttp interceptor; mode 0 serves the custom TLS client and mode 1 the fallback client, and both
 * do the same thing.
 */
public final class HeaderInterceptor implements v {
    public static final HeaderInterceptor HEADERS_INTERCEPTOR = new HeaderInterceptor(0);
    public static final HeaderInterceptor CACHE_INTERCEPTOR = new HeaderInterceptor(1);
    public final int mode;

    // Both modes proceed with the request rebuilt from a copy of its headers.
    @Override
    public final f0 a(v.a_2 chain) {
        try {
            switch (mode) {
                case 0: {
                    f_2 realChain = (f_2) chain;
                    b0 request = realChain.f;
                    t.a_2 headers = request.c.a();
                    b0.a_2 requestBuilder = new b0.a_2(request);
                    List namesAndValues = headers.a;
                    // Header names and values alternate in this list, so copying it keeps pairs
                    // intact: [Accept, json] stays name then value.
                    String[] array = (String[]) namesAndValues.toArray(new String[namesAndValues.size()]);
                    t.a_2 copiedHeaders = new t.a_2();
                    Collections.addAll(copiedHeaders.a, array);
                    // The rebuilt request carries a separate header builder, so changes downstream
                    // do not touch the original request's headers.
                    requestBuilder.c = copiedHeaders;
                    return realChain.a(requestBuilder.a());
                }
                case 1: {
                    f_2 realChain = (f_2) chain;
                    b0 request = realChain.f;
                    t.a_2 headers = request.c.a();
                    b0.a_2 requestBuilder = new b0.a_2(request);
                    List namesAndValues = headers.a;
                    String[] array = (String[]) namesAndValues.toArray(new String[namesAndValues.size()]);
                    t.a_2 copiedHeaders = new t.a_2();
                    Collections.addAll(copiedHeaders.a, array);
                    requestBuilder.c = copiedHeaders;
                    return realChain.a(requestBuilder.a());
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
