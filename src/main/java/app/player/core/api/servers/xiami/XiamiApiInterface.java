package app.player.core.api.servers.xiami;

import com.zendarix.payalnik.api.servers.xiami.XL;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The Xiami API: the songs search is posted to the base URL itself (the address comes from the
 * settings), with the signed parameters in the query and the page and query in the body.
 */
public interface XiamiApiInterface {

    /**
     * "." resolves to the base URL itself; Retrofit needs that base to end in "/".
     */
    @POST(".")
    Call<XL> fetchSongs(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query, @Body RequestBody body);
}
