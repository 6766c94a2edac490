/*
 * Gson model shared by several replies that each fill only some keys. count is a primitive int, so
 * it reads 0 when absent. items has no initializer and stays null without a data key, and
 * count_limit is kept as a string.
 */
package chat.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import model.Item;

public class PrivacyInfo {
    @SerializedName("privancy")
    String privacy;
    @SerializedName("data")
    List<Item> items;
    @SerializedName("count")
    int count;
    @SerializedName("count_limit")
    String countLimit;

    public String getCountLimit() {
        return countLimit;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getPrivacy() {
        return privacy;
    }

    public int getCount() {
        return count;
    }
}
