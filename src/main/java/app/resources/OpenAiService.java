/*
 * The completion endpoint of the OpenAI API as ScheduledWorker calls it (through OpenAiClient's
 * base, a setting pointing at this machine): the prompt settings go as the JSON body.
 */
package app.resources;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface OpenAiService {
    @POST("completions")
    Call<ApiResponse> createCompletion(@Header("Authorization") String authorization, @Header("Content-Type") String contentType, @Body Map<String, Object> body);
}
