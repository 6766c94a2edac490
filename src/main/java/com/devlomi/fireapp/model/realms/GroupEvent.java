/*
 * A group change (created, member added or removed, admin changed, ...) as stored in Realm: who
 * did it (contextStart), to whom (contextEnd), its type and time (schema class GroupEvent in
 * app/util/RealmMigration.java). Its text travels as the content of a group-event message.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import io.realm.RealmObject;

public class GroupEvent extends RealmObject implements Parcelable {
    private String contextStart;
    private int eventType;
    private String contextEnd;
    private String timestamp;
    private String eventId;

    public GroupEvent() {
    }

    public GroupEvent(String contextStart, int eventType, String contextEnd) {
        this.contextStart = contextStart;
        this.eventType = eventType;
        this.contextEnd = contextEnd;
    }

    protected GroupEvent(Parcel in) {
        contextStart = in.readString();
        eventType = in.readInt();
        contextEnd = in.readString();
        timestamp = in.readString();
        eventId = in.readString();
    }

    public static final Creator<GroupEvent> CREATOR = new Creator<GroupEvent>() {
        @Override
        public GroupEvent createFromParcel(Parcel in) {
            return new GroupEvent(in);
        }

        @Override
        public GroupEvent[] newArray(int size) {
            return new GroupEvent[size];
        }
    };

    public String getContextStart() {
        return contextStart;
    }

    public int getEventType() {
        return eventType;
    }

    public String getContextEnd() {
        return contextEnd;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * The event text with each member's uid replaced by that member's name, so the text names the
     * people involved. Null content gives an empty text.
     */
    public static String extractString(String content, List<User> users) {
        if (content == null) return "";
        String text = content;
        // the signed-in user reads as "You", also once no longer among the stored members
        String myUid = app.util.Preferences.getUid();
        if (myUid != null) text = text.replace(myUid, com.devlomi.fireapp.utils.MyApp.context().getString(com.town.chat.R.string.you));
        if (users != null)
            for (User user : users)
                if (user != null && user.getUid() != null && !user.getUid().isEmpty())
                    text = text.replace(user.getUid(), String.valueOf(user.getProperUserName()));
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(contextStart);
        parcel.writeInt(eventType);
        parcel.writeString(contextEnd);
        parcel.writeString(timestamp);
        parcel.writeString(eventId);
    }

    /**
     * Stores this event in the group's chat as a group-event message (its content names the uids,
     * which the row replaces by names); a null messageId gives the message a new id.
     */
    public void createGroupEvent(User group, String messageId) {
        String action = eventType == 4 ? "left" : eventType == 5 ? "changed the group photo" : "updated the group";
        String content = contextStart + " " + action + (contextEnd != null ? " " + contextEnd : "");
        if (timestamp == null) timestamp = String.valueOf(System.currentTimeMillis());
        Message message = new Message();
        message.assignMessageId(messageId != null ? messageId : java.util.UUID.randomUUID().toString());
        message.setType(app.message.MessageTypes.GROUP_EVENT);
        message.setContent(content);
        message.setTimestamp(timestamp);
        message.assignChatId(group.getUid());
        app.chat.support.ChatRepository.getInstance().saveMessageAndUserChat(message, group);
        // the group changed: its stored copy follows the database again
        app.util.ServiceIntents.updateGroup(com.devlomi.fireapp.utils.MyApp.context(), group.getUid(), this);
    }
}
