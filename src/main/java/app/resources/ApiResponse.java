package app.resources;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the app's REST server (rewards, requests, statuses, profile updates) and of the OpenAI
 * completion endpoint. The callers name it also responses.ApiResponse, resources.ApiResponse,
 * chat.model.ApiResponse, model.RewardResponse and resources.StatusResponse.
 */
public class ApiResponse {
    @SerializedName("status")
    String status;
    @SerializedName("message")
    String message;
    @SerializedName("error")
    String error;
    @SerializedName("id")
    String id;
    @SerializedName("points")
    float points;
    @SerializedName("url")
    String url;
    @SerializedName("choices")
    List<Choice> choices;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public String getId() {
        return id;
    }

    public float getPoints() {
        return points;
    }

    public String getUrl() {
        return url;
    }

    public List<Choice> getChoices() {
        return choices;
    }
}
