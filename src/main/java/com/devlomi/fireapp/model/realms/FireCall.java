package com.devlomi.fireapp.model.realms;

import com.google.firebase.database.ServerValue;

import app.status.UserSession;
import app.util.TimeFormatter;
import calls.CallType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.HashMap;
import java.util.Map;

public class FireCall extends RealmObject {

    @PrimaryKey

    private String callId;

    /**
     * Set by the constructor or by setType; it is separate from callType, which is the value
     * isConference reads.
     */
    private int type;
    private int callType;
    private boolean isVideo;

    private long timestamp;
    private User user;
    /**
     * The constructor does not take a duration, so it stays 0 until setDuration is called.
     */
    private int duration;


    private String phoneNumber;

    private String channel;


    public FireCall() {
    }

    /**
     * initialize FireCall
     *
     * @param callId      CallId of this call
     * @param user        user of the call
     * @param type        type of the call
     * @param timestamp   timestamp of call, converted to milliseconds if needed
     * @param phoneNumber Phone number
     * @param isVideo     if it's a video call
     * @param callType    - conference or normal
     * @param channel     channel of the call
     */
    public FireCall(String callId, User user, int type, long timestamp, String phoneNumber, boolean isVideo, int callType, String channel) {
        assignCallId(callId);
        realmSet$user(user);
        assignType(type);
        assignPhoneNumber(phoneNumber);
        assignVideo(isVideo);
        assignCallType(callType);
        assignChannel(channel);
        // If TimeFormatter reports that the value is not in milliseconds, it is treated as seconds
        // and multiplied by 1000, so 1,500 becomes 1,500,000; otherwise it is stored unchanged.
        realmSet$timestamp(!TimeFormatter.isInMilliseconds(timestamp) ? timestamp * 1000 : timestamp);
    }

    public String getCallId() {
        return getCallIdValue();
    }

    public int getCallType() {
        return getCallTypeValue();
    }

    public String getChannel() {
        return getChannelValue();
    }

    public int getType() {
        return getTypeValue();
    }

    public String getPhoneNumber() {
        return getPhoneNumberValue();
    }

    /*
     * check if its a conference call or not
     * */
    public boolean isConference() {
        // True only when callType equals the CONFERENCE_VIDEO or CONFERENCE_VOICE value; any other
        // code counts as not a conference.
        return getCallTypeValue() == CallType.CONFERENCE_VIDEO.getValue() ||
                getCallTypeValue() == CallType.CONFERENCE_VOICE.getValue();
    }

    public boolean isVideo() {
        return isVideoValue();
    }

    public void setType(int type) {
        assignType(type);
    }


    public void setDuration(int duration) {
        assignDuration(duration);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }

    /**
     * @return Map of the call
     */
    public Map toMap() {
        // Uses ServerValue.TIMESTAMP rather than the stored timestamp, so the database fills in
        // its own time. callerId comes from UserSession.getCurrentUid, not from a field, and type,
        // isVideo and duration are left out. The user must be set, because its uid is read for
        // toId.
        Map map = new HashMap();
        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("callType", getCallTypeValue());
        map.put("callId", getCallIdValue());
        map.put("callerId", UserSession.getUid());
        map.put("phoneNumber", getPhoneNumberValue());
        map.put("toId", realmGet$user().getUid());
        map.put("channel", getChannelValue());
        return map;
    }


    /**
     * Leaves out callType and channel.
     */
    @Override
    public String toString() {
        return "FireCall{" +
                "callId='" + getCallIdValue() + '\'' +
                ", user=" + realmGet$user() +
                ", type=" + getTypeValue() +
                ", timestamp=" + realmGet$timestamp() +
                ", duration=" + realmGet$duration() +
                ", phoneNumber='" + getPhoneNumberValue() + '\'' +
                ", isVideo=" + isVideoValue() +
                '}';
    }

    public void assignCallId(String callId) {
        this.callId = callId;
    }

    public String getCallIdValue() {
        return callId;
    }


    public int getTypeValue() {
        return type;
    }

    public void assignType(int type) {
        this.type = type;
    }

    public int realmGet$duration() {
        return duration;
    }

    public void assignDuration(int duration) {
        this.duration = duration;
    }

    public void assignPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void assignVideo(boolean video) {
        isVideo = video;
    }

    public boolean isVideoValue() {
        return isVideo;
    }

    public void assignCallType(int callType) {
        this.callType = callType;
    }

    public int getCallTypeValue() {
        return callType;
    }

    public void assignChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelValue() {
        return channel;
    }

    public User realmGet$user() {
        return user;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public String getPhoneNumberValue() {
        return phoneNumber;
    }

    public void realmSet$user(User user) {
        this.user = user;
    }

    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
