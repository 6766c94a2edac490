/*
 * Maps a user's uid to a phone number as a Realm object; both values are set only by the
 * two-argument constructor, and only the uid has a getter.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Holds all user's contacts(numbers) and their uid
 */
public class UserContact extends RealmObject {

    //this is the phone number of this uid
    private String phone;

    //uid of user
    @PrimaryKey
    private String uid;


    public UserContact() {
    }

    public UserContact(String uid, String phone) {
        this.uid = uid;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }
}
