/*
 * The shared Retrofit for the WhatsApp message gateway that business requests notify through.
 */
package whatsapp;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WhatsappClient {

    private static Retrofit retrofit;
    // A setting (system property whatsapp.api.url); by default the stand-in on this machine
    // (stubs/chat/server/ChatServer).
    public static String baseUrl = System.getProperty("whatsapp.api.url", "http://127.0.0.1:8080/whatsapp/");

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
