package app.remote.api.servers.jamendo.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The Jamendo relay: both calls take the full address (relay + path).
 */
public interface JMSApiInterface {

    /** The relay's time, Base64 of the XORed value. */
    @GET
    Call<ResponseBody> getServerTime(@Url String url);

    /** The gzipped, signed search; the answer is gzipped JSON. */
    @POST
    Call<ResponseBody> searchTracks(@Url String url, @Body RequestBody body);
}
