package chat.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    // The REST server's base URL is a setting: the system property chat.api.url, by default the
    // replacement server (stubs/chat/server/ChatServer) on this machine.
    public static final String BASE_URL_PROPERTY = "chat.api.url";
    private static Retrofit client;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080/chat/api/");
        if (client == null || !client.baseUrl().toString().equals(baseUrl)) {
            client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // callbacks on the main thread, as Retrofit gives them on a phone (not on a desktop JVM)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return client;
    }

    public static Retrofit getInstance() {
        return getClient();
    }
}
