/*
 * Lazily builds one shared Retrofit for baseUrl and caches it in a static field, so every caller after
 * the first gets the same instance.
 */
package app.network;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class OpenAiClient {

    private static Retrofit retrofit;
    // A setting (system property openai.api.url); by default the stand-in on this machine
    // (stubs/chat/server/ChatServer).
    public static String baseUrl = System.getProperty("openai.api.url", "http://127.0.0.1:8080/openai/v1/");

    public static Retrofit getRetrofit() {
        HttpLoggingInterceptor logging = new  HttpLoggingInterceptor();
        // set your desired log level
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .readTimeout(1L, TimeUnit.MINUTES)
                .connectTimeout(1L, TimeUnit.MINUTES)
                .build();

        // Only the first call uses the OkHttpClient built above, and changing baseUrl after that first
        // call has no effect on the cached instance.
        if (retrofit == null)
        {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }


    /** The shared Retrofit under the name ScheduledWorker calls it. */
    public static Retrofit getInstance() {
        return getRetrofit();
    }
}
