/*
 * A person, group or broadcast list as stored in Realm: the uid is the key, and a group or a
 * broadcast list is a User whose isGroupBool or isBroadcastBool is set, with its Group2 or
 * Broadcast linked. Field names follow the schema that app/util/RealmMigration.java builds.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject implements android.os.Parcelable {
    @PrimaryKey
    private String uid;
    private String phone;
    private String userName;
    private String status;
    private String photo;
    private String thumbImg;
    private String userLocalPhoto;
    private String ver;
    private boolean isGroupBool;
    private Group2 group;
    private boolean isBroadcastBool;
    private Broadcast broadcast;
    private boolean isStoredInContacts;
    private long lastTimeFetchedImage;
    private boolean isBlocked;
    private String userBusiness;
    private String userDescription;
    private String userLocation;
    private double distance;
    private double latitude;
    private double longitude;
    private String presence;
    private long lastSeen;
    private int momentCount;
    private Boolean isVerified;
    private Boolean isDiscover;
    private boolean isContact;
    private boolean isFriend;
    private String nT;
    private int statusCode;
    private String timeStamp;
    private String date;
    private int msgCount;
    private int msgLimit;
    private String saveContact;
    private boolean isNearMe;

    public User() {
    }

    /** A user as the setup screen builds it to add to the default group. */
    public User(String uid, String status, String photo, String phone, String thumbImg, String userName,
                boolean isBlocked, String name, String userBusiness, String userDescription, String userLocation,
                double latitude, double longitude, String presence, boolean isContact, Boolean isVerified,
                double distance, String nT, boolean isFriend) {
        this.uid = uid;
        this.status = status;
        this.photo = photo;
        this.phone = phone;
        this.thumbImg = thumbImg;
        this.userName = userName != null ? userName : name;
        this.isBlocked = isBlocked;
        this.userBusiness = userBusiness;
        this.userDescription = userDescription;
        this.userLocation = userLocation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.presence = presence;
        this.isContact = isContact;
        this.isVerified = isVerified;
        this.distance = distance;
        this.nT = nT;
        this.isFriend = isFriend;
    }

    /** A group's users node entry: the uid, with whether the user is an admin. */
    public static java.util.Map<String, Object> toMap2(User user, boolean isAdmin) {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        map.put(user.getUid(), isAdmin);
        return map;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return userName;
    }

    /** The name when there is one, else the phone number. */
    public String getProperUserName() {
        return userName == null || userName.isEmpty() ? phone : userName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getUserLocalPhoto() {
        return userLocalPhoto;
    }

    public void setUserLocalPhoto(String userLocalPhoto) {
        this.userLocalPhoto = userLocalPhoto;
    }

    public String getAppVer() {
        return ver;
    }

    public void setAppVer(String ver) {
        this.ver = ver;
    }

    public String getVer() {
        return ver;
    }

    public boolean isGroupBool() {
        return isGroupBool;
    }

    public void setGroupBool(boolean groupBool) {
        isGroupBool = groupBool;
    }

    public Group2 getGroup() {
        return group;
    }

    public void setGroup(Group2 group) {
        this.group = group;
    }

    public boolean isBroadcastBool() {
        return isBroadcastBool;
    }

    public void setBroadcastBool(boolean broadcastBool) {
        isBroadcastBool = broadcastBool;
    }

    public Broadcast getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(Broadcast broadcast) {
        this.broadcast = broadcast;
    }

    public boolean isStoredInContacts() {
        return isStoredInContacts;
    }

    public void setStoredInContacts(boolean storedInContacts) {
        isStoredInContacts = storedInContacts;
    }

    public long getLastTimeFetchedImage() {
        return lastTimeFetchedImage;
    }

    public void setLastTimeFetchedImage(long lastTimeFetchedImage) {
        this.lastTimeFetchedImage = lastTimeFetchedImage;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public String getUserBusiness() {
        return userBusiness;
    }

    public void setUserBusiness(String userBusiness) {
        this.userBusiness = userBusiness;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPresence() {
        return presence;
    }

    public void setPresence(String presence) {
        this.presence = presence;
    }

    public Long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public int getMomentCount() {
        return momentCount;
    }

    public void setMomentCount(int momentCount) {
        this.momentCount = momentCount;
    }

    /** Unset counts as not verified. */
    public boolean getVerified() {
        return isVerified != null && isVerified;
    }

    public void setVerified(Boolean verified) {
        isVerified = verified;
    }

    public Boolean getDiscover() {
        return isDiscover;
    }

    public void setDiscover(Boolean discover) {
        isDiscover = discover;
    }

    public boolean isContact() {
        return isContact;
    }

    public void setContact(boolean contact) {
        isContact = contact;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public String getnT() {
        return nT;
    }

    public void setnT(String nT) {
        this.nT = nT;
    }

    /** Users are the same when their uids are. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof User && uid != null && uid.equals(((User) obj).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setName(String name) {
        this.userName = name;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /** The sign-up date the server gives for a synced contact. */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getMsgLimit() {
        return msgLimit;
    }

    public void setMsgLimit(int msgLimit) {
        this.msgLimit = msgLimit;
    }

    /** How the contact is saved in the phone's address book. */
    public String getSaveContact() {
        return saveContact;
    }

    public void setSaveContact(String saveContact) {
        this.saveContact = saveContact;
    }

    public boolean isNearMe() {
        return isNearMe;
    }

    public void setNearMe(boolean nearMe) {
        isNearMe = nearMe;
    }

    /** A user built from a stored contact, in the order the chat screen passes its fields. */
    public static User fromContact(String uid, String photo, String status, String phone, String userLocalPhoto, String userName,
                                   boolean isBlocked, String name, String userLocation, String userDescription, String userBusiness,
                                   double latitude, double longitude, String thumbImg, boolean isGroupBool, Group2 group,
                                   double distance, String nT, boolean isNearMe) {
        User user = new User(uid, status, photo, phone, thumbImg, userName, isBlocked, name, userBusiness, userDescription,
                userLocation, latitude, longitude, null, false, null, distance, nT, false);
        user.userLocalPhoto = userLocalPhoto;
        user.isGroupBool = isGroupBool;
        user.group = group;
        user.isNearMe = isNearMe;
        return user;
    }

    /** Screens hand a user on by its uid (the forward picker's result); the stored user is read back. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(uid);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(android.os.Parcel in) {
            return app.chat.support.ChatRepository.getInstance().getUserByUid(in.readString());
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
