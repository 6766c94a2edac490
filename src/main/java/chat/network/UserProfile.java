/*
 * Gson model of one user record, found in PagedUserResponse's data list. Fourteen of its keys
 * match form fields that postUser sends. saveContact, statusimg, textstatus, distance, monetize
 * and isVerified are only read, never posted by that call. The three lists start empty, so a
 * missing key leaves an empty list rather than null.
 */
package chat.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import model.Item;

public class UserProfile {
    @SerializedName("Uid")
    String uid;
    @SerializedName("phone")
    String phone;
    @SerializedName("Date")
    String date;
    @SerializedName("latitude")
    String latitude;
    @SerializedName("longitude")
    String longitude;
    @SerializedName("status")
    String status;
    @SerializedName("userBusiness")
    String userBusiness;
    @SerializedName("userDescription")
    String userDescription;
    @SerializedName("userLocation")
    String userLocation;
    @SerializedName("saveContact")
    String saveContact;
    @SerializedName("name")
    String name;
    /**
     * Both status lists use StatusItem, which holds the media keys and the text keys alike.
     */
    @SerializedName("statusimg")
    List<StatusItem> statusImages = new ArrayList<>();
    @SerializedName("textstatus")
    List<StatusItem> textStatuses = new ArrayList<>();
    @SerializedName("photox")
    String photox;
    @SerializedName("distance")
    String distance;
    @SerializedName("presence")
    String presence;
    @SerializedName("monetize")
    List<Item> monetize = new ArrayList<>();
    @SerializedName("notificationTokens")
    String notificationTokens;
    @SerializedName("ver")
    String ver;
    /**
     * Boxed Boolean, so a missing key gives null rather than false.
     */
    @SerializedName("isVerified")
    Boolean isVerified;


    public String getDate() {
        return date;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<Item> getMonetize() {
        return monetize;
    }

    public String getName() {
        return name;
    }

    public String getNotificationTokens() {
        return notificationTokens;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotox() {
        return photox;
    }

    public String getPresence() {
        return presence;
    }

    public String getStatus() {
        return status;
    }

    public List<StatusItem> getStatusImages() {
        return statusImages;
    }

    public List<StatusItem> getTextStatuses() {
        return textStatuses;
    }

    public String getUid() {
        return uid;
    }

    public String getUserBusiness() {
        return userBusiness;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public String getVer() {
        return ver;
    }

    public Boolean getVerified() {
        return isVerified;
    }

    /**
     * The only setter, which lets callers replace the phone number after decoding.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** How the user is saved in the phone's address book. */
    public String getSaveContact() {
        return saveContact;
    }
}
