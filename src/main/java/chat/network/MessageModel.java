/*
 * Gson model of one message, as returned by getNearbyMessages. Each of its eleven String fields is
 * bound to a JSON key by @SerializedName, and a key missing from the reply leaves its field null.
 * Getters are its only members besides the fields, so instances are filled by Gson and only read
 * afterward. Coordinates and the timestamp stay strings, and callers do any parsing.
 */
package chat.network;

import com.google.gson.annotations.SerializedName;

public class MessageModel {

    @SerializedName("type")
    String type;
    @SerializedName("content")
    String content;
    @SerializedName("fromId")
    String fromId;
    @SerializedName("timestamp")
    String timestamp;
    @SerializedName("messageLongitude")
    String messageLongitude;
    @SerializedName("encryptionType")
    String encryptionType;
    @SerializedName("metadata")
    String metadata;
    @SerializedName("fromPhone")
    String fromPhone;
    @SerializedName("messageLatitude")
    String messageLatitude;
    @SerializedName("quotedMessageId")
    String quotedMessageId;
    /**
     * This key alone is snake_case (message_id), while the other keys are camelCase.
     */
    @SerializedName("message_id")
    String messageId;


    public String getType() {
        return type;
    }

    public String getFromId() {
        return fromId;
    }

    public String getContent() {
        return content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public String getEncryptionType() {
        return encryptionType;
    }

    public String getMessageLatitude() {
        return messageLatitude;
    }

    public String getMessageLongitude() {
        return messageLongitude;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getQuotedMessageId() {
        return quotedMessageId;
    }
}
