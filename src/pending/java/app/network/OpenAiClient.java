/*
 * Lazily builds one shared u_2 for baseUrl and caches it in a static field, so every caller after
 * the first gets the same instance.
 */
package app.network;

import http.a0_2;
import rf.a_2;
import vj.u_2;

import java.util.concurrent.TimeUnit;

public class OpenAiClient {

    private static u_2 retrofit;
    public static String baseUrl = "https://api.openai.com/v1/";

    public static u_2 getRetrofit() {
        a_2 logging = new  a_2();
        // set your desired log level
        logging.d(a_2.a_3.BODY);

        a0_2 okHttpClient = new a0_2.a_2()
                .a(logging)
                .K(1L, TimeUnit.MINUTES)
                .e(1L, TimeUnit.MINUTES)
                .b();

        // Only the first call uses the a0_2 built above, and changing baseUrl after that first
        // call has no effect on the cached instance.
        if (retrofit == null)
        {
            retrofit = new u_2.b_2()
                    .d(baseUrl)
                    .b(wj.a_2.f())
                    .g(okHttpClient)
                    .e();
        }
        return retrofit;
    }

}
