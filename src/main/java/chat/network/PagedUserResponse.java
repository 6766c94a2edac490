/*
 * Gson model of a user-list reply: the data array becomes UserProfile objects, and
 * nextPageAvailable and points come from the same JSON object.
 */
package chat.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PagedUserResponse {

    @SerializedName("nextPageAvailable")
    boolean nextPageAvailable;
    @SerializedName("data")
    List<UserProfile> users = new ArrayList<>();
    @SerializedName("points")
    String points;

    public String getPoints() {
        return points;
    }

    public List<UserProfile> getUsers() {
        return users;
    }

    public boolean isNextPageAvailable() {
        return nextPageAvailable;
    }

    /**
     * Returns the same flag as isNextPageAvailable.
     */
    public boolean hasMore() {
        return nextPageAvailable;
    }
}
