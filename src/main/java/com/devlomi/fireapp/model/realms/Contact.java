/*
 * Stores a contact in Realm: phone, display name, avatar and photo URLs, status text, a user id
 * and a long timestamp. All of these are read and written through plain accessors, and each
 * get…Value method returns the same field as its get… counterpart.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

public class Contact extends RealmObject {
    /**
     * The phone number
     */
    String phone;
    /**
     * Contact name
     */
    String name;
    /**
     * The avatar image url
     */
    String avatarUrl;
    /**
     * status text of this contact
     */
    String statusText;
    /**
     * Kept separately from avatarUrl, with its own accessors.
     */
    String photoUrl;

    String userId;
    /**
     * Reached only through realmGet$timestamp and realmSet$timestamp.
     */
    private long timestamp;

    /**
     * Parameter order differs from field order: userId comes before photoUrl, so check positions
     * when calling.
     */
    public Contact(String phone, String name, String avatarUrl, String statusText, String userId, String photoUrl, long timestamp) {
        this.phone = phone;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.statusText = statusText;
        this.userId =userId;
        this.photoUrl = photoUrl;
        this.timestamp = timestamp;
    }

    /**
     * Realm needs a public no-argument constructor. Every field starts null or 0.
     */
    public Contact() {
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }



    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getStatusTextValue() {
        return getStatusText();
    }


    public String getPhotoUrlValue() {
        return getPhotoUrl();
    }


    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }


    public String getNameValue() {
        return getName();
    }

    public String getPhoneValue() {
        return getPhone();
    }

    public String getPhotoUrl() {
        return photoUrl;
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long realmGet$timestamp() {
        return this.timestamp;
    }

    public void realmSet$timestamp(long j) {
        this.timestamp = j;
    }

    public String realmGet$userId() {
        return this.userId;
    }

    public void realmSet$userId(String str) {
        this.userId = str;
    }

    public String getUid() {
        return realmGet$userId();
    }
}
