/*
 * One monetized link of a user (schema class Monetize in app/util/RealmMigration.java).
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Monetize extends RealmObject {
    @PrimaryKey
    private String monetizeId;
    private String userId;
    private String monetizeUrl;

    public Monetize() {
    }

    public String getMonetizeId() {
        return monetizeId;
    }

    public void setMonetizeId(String monetizeId) {
        this.monetizeId = monetizeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMonetizeUrl() {
        return monetizeUrl;
    }

    public void setMonetizeUrl(String monetizeUrl) {
        this.monetizeUrl = monetizeUrl;
    }
}
