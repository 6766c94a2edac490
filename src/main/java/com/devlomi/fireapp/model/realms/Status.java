/*
 * One status (story) as stored in Realm: text (type 1), media (type 2, with a duration) or a
 * styled text status (type 3), with the seen flags and who saw it (schema class Status in
 * app/util/RealmMigration.java).
 */
package com.devlomi.fireapp.model.realms;

import java.util.HashMap;
import java.util.Map;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Status extends RealmObject {
    @PrimaryKey
    private String statusId;
    private String userId;
    private long timestamp;
    private String thumbImg;
    private String content;
    private String localPath;
    private int type;
    private long duration;
    private int seenCount;
    private boolean seenCountSent;
    private boolean isSeen;
    private TextStatus textStatus;
    private RealmList<StatusSeenBy> seenBy = new RealmList<>();
    private String statusMode;

    public Status() {
    }

    public Status(String statusId, String userId, long timestamp, String thumbImg, String content, String localPath, int type) {
        this.statusId = statusId;
        this.userId = userId;
        this.timestamp = timestamp;
        this.content = content;
        this.thumbImg = thumbImg;
        this.localPath = localPath;
        this.type = type;
    }

    public Status(String statusId, String userId, long timestamp, String thumbImg, String content, String localPath, int type, long duration) {
        this(statusId, userId, timestamp, thumbImg, content, localPath, type);
        this.duration = duration;
    }

    public Status(String statusId, String userId, long timestamp, TextStatus textStatus, int type) {
        this.statusId = statusId;
        this.userId = userId;
        this.timestamp = timestamp;
        this.textStatus = textStatus;
        this.type = type;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The status as written to the database under status/<uid>/<id> (or textStatus/...): the
     * fields readers map back into a Status (and a TextStatus for type 3), with the privacy.
     */
    public Map<String, Object> toMap(String privacy) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("timestamp", timestamp);
        map.put("type", type);
        map.put("duration", duration);
        map.put("statusMode", privacy);
        if (thumbImg != null) map.put("thumbImg", thumbImg);
        if (content != null) map.put("content", content);
        if (textStatus != null) {
            map.put("text", textStatus.getText());
            map.put("fontName", textStatus.getFontName());
            map.put("backgroundColor", textStatus.getBackgroundColor());
        }
        return map;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public int getSeenCount() {
        return seenCount;
    }

    public void setSeenCount(int seenCount) {
        this.seenCount = seenCount;
    }

    public boolean isSeenCountSent() {
        return seenCountSent;
    }

    public void setSeenCountSent(boolean seenCountSent) {
        this.seenCountSent = seenCountSent;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean seen) {
        isSeen = seen;
    }

    public TextStatus getTextStatus() {
        return textStatus;
    }

    public RealmList<StatusSeenBy> getSeenBy() {
        return seenBy;
    }

    /** Statuses are the same when their ids are. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Status && statusId != null && statusId.equals(((Status) obj).statusId);
    }

    @Override
    public int hashCode() {
        return statusId == null ? 0 : statusId.hashCode();
    }

    // Setters for a status built from a server row (app.discover.MainViewModel).
    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTextStatus(TextStatus textStatus) {
        this.textStatus = textStatus;
    }

    /** "Public", "MyContact", ...: who may see the status. */
    public String getStatusMode() {
        return statusMode;
    }

    public void setStatusMode(String statusMode) {
        this.statusMode = statusMode;
    }

    /**
     * The status as the message a reply quotes: received image (4), video (6) or text (3) from
     * the status's owner, carrying the status itself.
     */
    public static Message statusToMessage(Status status, String userId) {
        Message message = new Message();
        message.setMessageId(status.getStatusId());
        message.setFromId(userId);
        message.setStatus(status);
        message.setTimestamp(String.valueOf(status.getTimestamp()));
        if (status.getType() == 3) {
            message.setType(3);
            message.setContent(status.getTextStatus() != null ? status.getTextStatus().getText() : "");
        } else {
            message.setType(status.getType() == 2 ? 6 : 4);
            message.setContent(status.getContent());
            message.setThumb(status.getThumbImg());
        }
        return message;
    }

    public void realmSet$statusMode(String statusMode) {
        this.statusMode = statusMode;
    }

    public String realmGet$statusMode() {
        return statusMode;
    }
}
