/*
 * A broadcast list as stored in Realm: its id, who made it, when, and its members (schema class
 * Broadcast in app/util/RealmMigration.java).
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Broadcast extends RealmObject {
    @PrimaryKey
    private String broadcastId;
    private String createdByNumber;
    private long timestamp;
    private RealmList<User> users = new RealmList<>();
    /** The tags that messages sent to this broadcast carry (MessageSender). */
    private RealmList<String> tags = new RealmList<>();

    public Broadcast() {
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public RealmList<User> getUsers() {
        return users;
    }

    public void setUsers(RealmList<User> users) {
        this.users = users;
    }

    public RealmList<String> getTags() {
        return tags;
    }
}
