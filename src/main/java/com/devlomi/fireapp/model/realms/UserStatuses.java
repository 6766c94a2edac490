/*
 * One user's statuses, with the time of the newest and whether all were seen (schema class
 * UserStatuses in app/util/RealmMigration.java).
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class UserStatuses extends RealmObject {
    @PrimaryKey
    private String userId;
    private long lastStatusTimestamp;
    private User user;
    private RealmList<Status> statuses = new RealmList<>();
    private boolean areAllSeen;
    private int isAdmin;

    public UserStatuses() {
    }

    public UserStatuses(String userId, long lastStatusTimestamp, User user, RealmList<Status> statuses) {
        this.userId = userId;
        this.lastStatusTimestamp = lastStatusTimestamp;
        this.user = user;
        this.statuses = statuses;
    }

    public String getUserId() {
        return userId;
    }

    public long getLastStatusTimestamp() {
        return lastStatusTimestamp;
    }

    public void setLastStatusTimestamp(long lastStatusTimestamp) {
        this.lastStatusTimestamp = lastStatusTimestamp;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RealmList<Status> getStatuses() {
        return statuses;
    }

    public RealmList<Status> getMyStatuses() {
        return statuses;
    }

    public boolean isAreAllSeen() {
        return areAllSeen;
    }

    public void setAreAllSeen(boolean areAllSeen) {
        this.areAllSeen = areAllSeen;
    }

    /** The statuses from the last 24 hours, oldest first. */
    public RealmResults<Status> getFilteredStatuses() {
        long now = new Date().getTime();
        return getFilteredStatuses(new Date(now - 24 * 60 * 60 * 1000L), new Date(now));
    }

    /** The statuses stamped between the two times, both included, oldest first. */
    public RealmResults<Status> getFilteredStatuses(Date from, Date to) {
        return statuses.where()
                .between("timestamp", from.getTime(), to.getTime()).findAll().sort("timestamp");
    }
}
