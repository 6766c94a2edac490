/*
 * Who saw a status and when (schema class StatusSeenBy in app/util/RealmMigration.java).
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

public class StatusSeenBy extends RealmObject {
    private User user;
    private long seenAt;

    public StatusSeenBy() {
    }

    public StatusSeenBy(User user, long seenAt) {
        this.user = user;
        this.seenAt = seenAt;
    }

    public User getUser() {
        return user;
    }

    public long getSeenAt() {
        return seenAt;
    }

    /** One entry per user. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof StatusSeenBy && user != null && user.equals(((StatusSeenBy) obj).user);
    }

    @Override
    public int hashCode() {
        return user == null ? 0 : user.hashCode();
    }
}
