package network;

import com.google.gson.annotations.SerializedName;

/** The REST server's answer to get_user_key: the user's key. */
public class UserKeyResponse {
    @SerializedName("key")
    String key;

    public String getKey() {
        return key;
    }
}
