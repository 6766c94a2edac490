/*
 * Lazily builds one shared Retrofit for baseUrl and caches it in a static field, so every caller after
 * the first gets the same instance, until baseUrl changes.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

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

        // Only a call that builds the Retrofit (the first, or the first after baseUrl changed) uses the
        // OkHttpClient built above.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl))
        {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    // callbacks on the main thread, as Retrofit gives them on a phone (not on a desktop JVM)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }


    /** The shared Retrofit under the name ScheduledWorker calls it. */
    public static Retrofit getInstance() {
        return getRetrofit();
    }
}
