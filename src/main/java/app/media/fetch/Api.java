package app.media.fetch;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The requests of the YouTube server and its resolvers. Every request takes its full address and
 * its headers from the caller, so one client serves the search, the converter site and the
 * conversion API.
 */
public interface Api {

    /** POSTs a JSON body (the conversion API's job). */
    @POST
    Call<ResponseBody> postJson(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    /** GETs a page whose form data travels in the address. */
    @GET
    Call<ResponseBody> fetchForm(@HeaderMap Map<String, String> headers, @Url String url);

    /** GETs an address with its query (the search, the conversion API's polling). */
    @GET
    Call<ResponseBody> fetchQuery(@HeaderMap Map<String, String> headers, @Url String url);

    /** POSTs a form-encoded body (the converter site). */
    @POST
    Call<ResponseBody> postPayload(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);
}
