package app.resources;

import com.google.gson.annotations.SerializedName;

/** One completion of the OpenAI completion answer (ApiResponse.getChoices). */
public class Choice {
    @SerializedName("text")
    String text;

    public String getText() {
        return text;
    }
}
