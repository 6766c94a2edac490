/*
 * Stores a single message id in Realm and passes it between Android components as a Parcelable
 * whose only content is that id. Two references are equal when their ids match.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class MessageReference extends RealmObject implements Parcelable {

    private String messageId;

    public MessageReference(String messageId) {
        this.messageId = messageId;
    }

    public MessageReference() {
    }


    /**
     * Reads back the one string that writeToParcel writes.
     */
    protected MessageReference(Parcel in) {
        messageId = in.readString();
    }

    public static final Creator<MessageReference> CREATOR = new Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel in) {
            return new MessageReference(in);
        }

        @Override
        public MessageReference[] newArray(int size) {
            return new MessageReference[size];
        }
    };

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String str) {
        this.messageId = str;
    }

    public String getMessageIdValue() {
        return getMessageId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getMessageId());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MessageReference) || !getMessageId().equals(((MessageReference) obj).getMessageIdValue())) {
            return false;
        }
        return true;
    }
}
