/*
 * Gson model of one status. It holds the keys addStatus sends (thumbImg, content, statusMode) and
 * the keys addTextStatus sends (backgroundColor, fontName, text), along with the userId, statusId,
 * type, duration and timestamp that both send. It is decoded from the last-24 status calls and
 * from the statusimg and textstatus lists in UserProfile. Every field is a String and is null when
 * its key is missing.
 */
package chat.network;

import com.google.gson.annotations.SerializedName;

public class StatusItem {

    @SerializedName("userId")
    String userId;
    @SerializedName("statusId")
    String statusId;
    @SerializedName("timestamp")
    String timestamp;
    @SerializedName("thumbImg")
    String thumbImg;
    @SerializedName("content")
    String content;
    @SerializedName("type")
    String type;
    @SerializedName("duration")
    String duration;
    @SerializedName("statusMode")
    String statusMode;
    @SerializedName("backgroundColor")
    String backgroundColor;
    @SerializedName("fontName")
    String fontName;
    @SerializedName("text")
    String text;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getContent() {
        return content;
    }

    public String getDuration() {
        return duration;
    }

    public String getFontName() {
        return fontName;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getStatusMode() {
        return statusMode;
    }

    public String getText() {
        return text;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }
}
