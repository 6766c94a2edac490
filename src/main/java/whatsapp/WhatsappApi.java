/*
 * The WhatsApp gateway's send call: one message of the given type to a number (international
 * form without "+"), through the account's instance and access token.
 */
package whatsapp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WhatsappApi {

    @GET("send")
    Call<Object> sendMessage(@Query("number") String number, @Query("type") String type,
                             @Query("message") String message, @Query("instance_id") String instanceId,
                             @Query("access_token") String accessToken);
}
