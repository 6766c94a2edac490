package chat.network;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit client;

    public static Retrofit getClient() {
        if (client == null) {
            client = new Retrofit.Builder()
                    .baseUrl("https://server.example/chat/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return client;
    }
}
