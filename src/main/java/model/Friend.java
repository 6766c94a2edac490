package model;

import com.google.gson.annotations.SerializedName;

/**
 * The other user of a friendship or friend request, as the REST server lists it
 * (get_all_friends, get_friend_request, get_status_by_request_id). The callers name it also
 * models.Friend, b6.Friend and data.Friend.
 */
public class Friend {
    @SerializedName("uid")
    String uid;
    @SerializedName("name")
    String name;
    @SerializedName("userName")
    String userName;
    @SerializedName("photo")
    String photo;
    @SerializedName("status")
    String status;
    @SerializedName("token")
    String token;
    @SerializedName("senderId")
    String senderId;
    @SerializedName("request_message")
    String chatBotReply;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getChatBotReply() {
        return chatBotReply;
    }
}
