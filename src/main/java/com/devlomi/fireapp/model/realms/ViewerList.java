/*
 * Stores, as a Realm object, who viewed a status: the status id and text, a timestamp and a list
 * of viewing users. Public setters forward to assign* or realmSet$timestamp, and getters read the
 * same fields, so both paths reach one value. getViewerUids maps the stored users to their uids.
 */
package com.devlomi.fireapp.model.realms;

import app.util.TimeFormatter;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class ViewerList extends RealmObject {

    private long timestamp;
    private String statusId;
    private String statusText;
    private RealmList<User> viewers;

    public void assignStatusId(String statusId) {
        this.statusId = statusId;
    }

    /**
     * Passes the stored long to TimeFormatter.formatTimestamp; the value is 0 until setTimestamp
     * is called.
     */
    public String getFormattedTimestamp() {
        return TimeFormatter.formatTimestamp(realmGet$timestamp());
    }

    public RealmList<User> getViewers() {
        return getViewersValue();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * Builds a new list on each call, one uid per viewer in list order, with duplicates kept.
     * Viewers must have been set first, because a null list cannot be iterated.
     */
    public List<String> getViewerUids() {
        List<String> list = new ArrayList<>();

        for (User u : getViewersValue())
            list.add(u.getUid());

        return list;
    }

    public void setStatusId(String statusId) {
        assignStatusId(statusId);
    }

    public RealmList<User> getViewersValue() {
        return viewers;
    }

    public void setStatusText(String statusText) {
        assignStatusText(statusText);
    }

    public void setViewers(RealmList<User> viewers) {
        assignViewers(viewers);
    }

    public void assignStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void assignViewers(RealmList<User> viewers) {
        this.viewers = viewers;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getStatusId() {
        return statusId;
    }

}
