/*
 * The id of a message deleted before it arrived, so it is not shown when it does (schema class
 * DeletedMessage in app/util/RealmMigration.java).
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Label extends RealmObject {
    @PrimaryKey
    private String messageId;

    public Label() {
    }

    public Label(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
