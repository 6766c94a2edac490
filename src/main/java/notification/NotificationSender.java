package notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a push notice ({to, data}, authorised by the server key) to another user's device through
 * the push service at the setting "push.api.url". The outcome goes to the listener, or to the
 * context given to send when that is a Listener; on the main thread.
 */
public class NotificationSender {

    public interface Listener {
        void onStatus(int statusCode, String message);

        void onResponse(String response);
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String serverKey;
    private final String to;
    private final JSONObject data;
    private final Listener listener;

    private NotificationSender(Builder builder) {
        serverKey = builder.serverKey;
        to = builder.to;
        data = builder.data;
        listener = builder.listener;
    }

    static String baseUrl() {
        return System.getProperty("push.api.url", "http://127.0.0.1:8080/push/");
    }

    public void send(Context context) {
        Listener target = listener != null ? listener : context instanceof Listener ? (Listener) context : null;
        JSONObject body = new JSONObject();
        try {
            body.put("to", to);
            body.put("data", data != null ? data : new JSONObject());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Request request = new Request.Builder()
                .url(baseUrl() + "send")
                .header("Authorization", "key=" + serverKey)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (target != null) main.post(() -> target.onStatus(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                int code = response.code();
                response.close();
                if (target == null) return;
                if (code == 200) main.post(() -> target.onResponse(text));
                else main.post(() -> target.onStatus(code, text));
            }
        });
    }

    public static class Builder {
        private String serverKey;
        private String to;
        private JSONObject data;
        private Listener listener;
        private Context context;

        public Builder setServerKey(String serverKey) {
            this.serverKey = serverKey;
            return this;
        }

        /** The receiving device's token. */
        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setToken(String token) {
            return setTo(token);
        }

        public Builder setData(JSONObject data) {
            this.data = data;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public NotificationSender build() {
            return new NotificationSender(this);
        }
    }
}
