/*
 * Retrofit service that issues a GET to whatever full URL the caller passes.
 */
package gr.mivilin.extras;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface PingService {
    @GET
    Call<ResponseBody> pingWebService(@Url String tokenUniqueDataString);
}
