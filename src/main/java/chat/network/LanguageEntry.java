/*
 * Gson model for one language entry, read from its lang key.
 */
package chat.network;

import com.google.gson.annotations.SerializedName;

public class LanguageEntry {

    @SerializedName("lang")
    String lang;

    public String getLang() {
        return lang;
    }
}
