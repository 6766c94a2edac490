/*
 * Links a scheduled job id to the message id (or the voice message's path) it works on (schema
 * class JobId in app/util/RealmMigration.java).
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

public class Session extends RealmObject {
    private String id;
    private int jobId;
    private boolean isVoiceMessage;

    public Session() {
    }

    public Session(String id, int jobId, boolean isVoiceMessage) {
        this.id = id;
        this.jobId = jobId;
        this.isVoiceMessage = isVoiceMessage;
    }

    public String idValue() {
        return id;
    }

    public int codeValue() {
        return jobId;
    }
}
