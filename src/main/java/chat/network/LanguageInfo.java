/*
 * Gson model of a language reply. If the language_known key is missing, the list keeps its initial
 * empty value; an explicit JSON null replaces it with null.
 */
package chat.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LanguageInfo {
    @SerializedName("primary_language")
    String primaryLanguage;
    @SerializedName("language_known")
    List<LanguageEntry> languageKnown = new ArrayList<>();

    public List<LanguageEntry> getLanguageKnown() {
        return languageKnown;
    }

    public String getPrimaryLanguage() {
        return primaryLanguage;
    }
}
