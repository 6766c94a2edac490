/*
 * Stores a flag as a Realm object with a string id, an enabled switch and an int version. The
 * two-argument constructor sets the version to whatever RealmRepository's nextJobId returns at
 * construction time. The no-arg constructor leaves id null, enabled false and version 0.
 */
package com.devlomi.fireapp.model.realms;

import app.chat.support.ChatRepository;

import io.realm.RealmObject;

public class IdentifiedFlag extends RealmObject {
    private String id;
    private boolean enabled;
    private int version;

    public IdentifiedFlag() {
    }

    public IdentifiedFlag(String id, boolean enabled) {
        assignId(id);
        assignVersion(ChatRepository.getInstance().nextJobId());
        assignEnabled(enabled);
    }

    public void assignEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void assignVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return getVersionValue();
    }

    public String getId() {
        return getIdValue();
    }

    public int getVersionValue() {
        return version;
    }

    public String getIdValue() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void assignId(String id) {
        this.id = id;
    }
}
