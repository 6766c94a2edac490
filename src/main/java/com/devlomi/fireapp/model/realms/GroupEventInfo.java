/*
 * Stores in Realm a group event together with its group id and an int type code. The type is read
 * through getType or realmGet$type and written only through realmSet$type or the constructor.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GroupEventInfo extends RealmObject {
    @PrimaryKey
    private String groupId;
    private int type;
    private GroupEvent event;

    public GroupEventInfo(String groupId, int type, GroupEvent event) {
        this.groupId = groupId;
        this.type = type;
        this.event = event;
    }

    /**
     * Realm needs a public no-argument constructor. Fields stay null or 0 until set.
     */
    public GroupEventInfo() {
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setEvent(GroupEvent event) {
        this.event = event;
    }


    public GroupEvent getEventValue() {
        return getEvent();
    }

    public String getGroupIdValue() {
        return getGroupId();
    }

    public String getGroupId() {
        return groupId;
    }

    public int getType() {
        return realmGet$type();
    }

    public GroupEvent getEvent() {
        return event;
    }

    public int realmGet$type() {
        return this.type;
    }

    public void realmSet$type(int i2) {
        this.type = i2;
    }
}
