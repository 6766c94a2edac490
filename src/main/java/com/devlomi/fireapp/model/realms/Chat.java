/*
 * Keeps one chat's state as a Realm object: its id, the other user, the last message and its
 * timestamp, the unread count, the first unread message id, the notification id, mute and pin
 * flags, and the message list. Each public getter reads through a *Value or realmGet$ method, and
 * each setter writes through an assign* or realmSet$ method, so both layers touch the same field.
 * Nothing here derives one field from another, so callers must keep lastMessage,
 * lastMessageTimestamp and unReadCount in step with messages themselves.
 */
package com.devlomi.fireapp.model.realms;

import app.util.TimeFormatter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * contains chat list with other users
 * and info like the last msg , lastMsg  , unReadCount and if is muted or not
 */

public class Chat extends RealmObject {


    /**
     * This is the only field equals compares, so two Chat objects with the same id are equal
     * whatever their other fields hold.
     */
    @PrimaryKey
    private String chatId;

    private boolean isMuted;
    private int unReadCount;
    private boolean isPinned;
    private int notificationId;
    private User user;
    private String firstUnreadMessageId;
    /**
     * Held as a String, not a number; getFormattedTimestamp passes it to
     * TimeFormatter.formatTimestamp.
     */
    private String lastMessageTimestamp;
    private Message lastMessage;

    /**
     * Set only through assignMessages, since there is no setMessages; getMessages returns null
     * until it is assigned.
     */
    private RealmList<Message> messages;

    /**
     * Starts firstUnreadMessageId as an empty string rather than null and pinned as false. Other
     * fields keep Java defaults, for example unReadCount 0 and chatId null.
     */
    public Chat() {
        assignFirstUnreadMessageId("");
        assignPinned(false);
    }

    /**
     * Returns an empty string until set, because of the constructor default.
     */
    public String getFirstUnreadMessageId() {
        return getFirstUnreadMessageIdValue();
    }

    public void setFirstUnreadMessageId(String firstUnreadMessageId) {
        assignFirstUnreadMessageId(firstUnreadMessageId);
    }

    public String getChatId() {
        return getChatIdValue();
    }

    public void setChatId(String chatId) {
        assignChatId(chatId);
    }

    public Message getLastMessage() {
        return getLastMessageValue();
    }

    public void setLastMessage(Message lastMessage) {
        assignLastMessage(lastMessage);
    }

    public int getNotificationId() {
        return getNotificationIdValue();
    }

    public String getLastMessageTimestamp() {
        return getLastMessageTimestampValue();
    }

    public void setLastMessageTimestamp(String lastMessageTimestamp) {
        assignLastMessageTimestamp(lastMessageTimestamp);
    }

    public String getFormattedTimestamp() {
        return TimeFormatter.formatTimestamp(getLastMessageTimestampValue());
    }

    public boolean isMuted() {
        return isMutedValue();
    }

    public void setMuted(boolean muted) {
        assignMuted(muted);
    }

    public int getUnReadCount() {
        return getUnReadCountValue();
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }

    public RealmList<Message> getMessages() {
        return getMessagesValue();
    }

    public void setNotificationId(int notificationId) {
        assignNotificationId(notificationId);
    }

    /**
     * Stores any int exactly as given, with no clamping, so a negative count is kept as is.
     */
    public void setUnReadCount(int unReadCount) {
        assignUnReadCount(unReadCount);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares chat ids only. The other chat's id is dereferenced first, so it must be
        // non-null; this chat's id may be null, in which case the match simply fails.
        return obj instanceof Chat && ((Chat) obj).getChatId().equals(getChatIdValue());
    }

    public boolean isPinned() {
        return isPinnedValue();
    }

    public void setPinned(boolean pinned) {
        assignPinned(pinned);
    }

    public void assignFirstUnreadMessageId(String firstUnreadMessageId) {
        this.firstUnreadMessageId = firstUnreadMessageId;
    }

    public void assignChatId(String chatId) {
        this.chatId = chatId;
    }

    public void assignLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }


    public String getChatIdValue() {
        return chatId;
    }

    public void assignLastMessageTimestamp(String lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    public String getLastMessageTimestampValue() {
        return lastMessageTimestamp;
    }

    public void assignNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationIdValue() {
        return notificationId;
    }

    public Message getLastMessageValue() {
        return lastMessage;
    }

    public User realmGet$user() {
        return user;
    }

    public void realmSet$user(User user) {
        this.user = user;
    }

    public void assignUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getUnReadCountValue() {
        return unReadCount;
    }

    public String getFirstUnreadMessageIdValue() {
        return firstUnreadMessageId;
    }

    public void assignPinned(boolean pinned) {
        isPinned = pinned;
    }

    public boolean isPinnedValue() {
        return isPinned;
    }

    public void assignMuted(boolean muted) {
        isMuted = muted;
    }

    public boolean isMutedValue() {
        return isMuted;
    }

    public void assignMessages(RealmList<Message> messages) {
        this.messages = messages;
    }

    public RealmList<Message> getMessagesValue() {
        return messages;
    }

    /**
     * Leaves out lastMessage and the messages list.
     */
    @Override
    public String toString() {
        return "Chat{" +
                "chatId='" + getChatIdValue() + '\'' +
                ", lastMessageTimestamp='" + getLastMessageTimestampValue() + '\'' +
                ", isMuted=" + isMutedValue() +
                ", unReadCount=" + getUnReadCountValue() +
                ", isPinned=" + isPinnedValue() +
                ", firstUnreadMessageId='" + getFirstUnreadMessageIdValue() + '\'' +
                ", notificationId='" + getNotificationIdValue() + '\'' +
                ", user=" + realmGet$user() +
                '}';
    }
}
