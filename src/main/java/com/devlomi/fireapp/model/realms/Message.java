/*
 * Defines a chat message that is stored in Realm, passed between Android components as a
 * Parcelable, and turned into a Firebase database map for sending. Most fields have two sets of
 * accessors, plain ones (get…Value/set…) and wrapper ones (get…/assign…) that call them, so either
 * form reads or writes the same field. Both constructors start from the same defaults, and the
 * Parcel constructor then reads fields in exactly the order writeToParcel writes them. toMap,
 * copyMessage and copyWithQuote each carry a different subset of fields, so a new field must be
 * added to each path that should carry it. The int type code drives the is…Type checks, and the
 * timestamp string drives sorting.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.ServerValue;

import constants.DBConstants;

import app.util.TimeFormatter;
import app.chat.support.ChatRepository;
import app.util.Preferences;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.status.UserSession;

/**
 * Implements raw Comparable, so compareTo receives an Object and has to check the type itself.
 */
public class Message extends RealmObject implements Parcelable, Comparable {


    /**
     * Sent as DBConstants.NEED_APPROVE by toMap, and carried by the parcel and by both copy
     * methods.
     */
    private boolean needApprove;

    /**
     * Same field as isNeedApprove, read under another name.
     */
    public boolean needsApproval() {
        return isNeedApprove();
    }

    /**
     * Same field as isPay, read under another name.
     */
    public boolean needsPayment() {
        return isPay();
    }


    private String messageId;
    private String fromId;
    private String toId;
    private int type;
    private String content;

    /**
     * Holds a millisecond count as decimal text. compareTo parses it with Long.parseLong, so it
     * must be numeric before messages are sorted.
     */
    private String timestamp;

    private String chatId;
    private int messageStat;
    private String localPath;
    /**
     * isSendable treats the value 4 as not sendable. Like messageStat, it is an int state code
     * that is parcelled and copied but never sent by toMap.
     */
    private int downloadUploadStat;
    private boolean voiceMessageSeen;
    private String mediaDuration;
    private String thumb;
    private boolean forwarded;
    private String videoThumb;
    private String fileSize;
    private String metadata;
    private RealmContact contact;
    /**
     * Kept separately from the location object. toMap always sends both coordinates, even when
     * they are 0.
     */
    private double latitude;
    private double longitude;
    private boolean group;
    private RealmLocation location;

    private String fromPhone;
    private String forwardedFrom;
    private String quotedContent;

    private String fileName;
    private boolean direct;
    private boolean isSeen;

    /**
     * Both constructors start this as an empty RealmList, and setTagList replaces it with a fresh
     * list.
     */
    private RealmList<String> tags;

    /**
     * The constructors leave this null, and toMap skips it when it is null or empty. It is not
     * parcelled or copied.
     */
    private RealmList<String> categories;

    private boolean pay;

    /**
     * Package-private. It is not carried by the parcel, by toMap or by either copy method.
     */
    Status status;
    /**
     * Defaults to "none". toMap compares it case-insensitively with "none" to choose the flag
     * passed to RealmLocation.toMap.
     */
    private String senderKey;
    /**
     * toMap sends only this reply's id, plus its status id when it has a status.
     */
    private RealmMessageReply quotedMessage;

    /** The attachment's mime type, set by ChatRepository.setMessageAttachment. */
    private String attachment;
    /** A saved message keeps its local file when it is deleted. */
    private boolean saved;
    /** Read by queries under DbFields.IS_DELETED. */
    private boolean isDeleted;


    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Sets the defaults every Message starts from. The Parcel constructor repeats the same five
     * calls, so keep the two in step.
     */
    public Message() {
        setPay(false);
        setNeedApprove(false);
        setApprove(false);
        setTags(new RealmList<>());
        setSenderKey("none");
    }


    /**
     * Builds a probe message that holds only the id. It relies on List.indexOf calling the probe's
     * equals against each element, which matches on messageId alone. The result is -1 when no
     * element has that id. A null id is not supported, because the probe's equals calls equals on
     * its own id.
     */
    public static int indexOfMessageId(String messageId, List<Message> messagesList) {
        Message message = new Message();
        message.assignMessageId(messageId);

        return messagesList.indexOf(message);

    }




    /**
     * Reads in exactly the order writeToParcel writes, so reordering either side shifts every
     * later value. Fields that are not written (tags, categories, senderKey, direct, isSeen,
     * fileName, forwardedFrom, quotedContent, quotedMessage, status) keep the defaults set above
     * or stay null/false.
     */
    protected Message(Parcel in) {
        setPay(false);
        setNeedApprove(false);
        setApprove(false);
        setTags(new RealmList<>());
        setSenderKey("none");

        setMessageId(in.readString());
        setFromId(in.readString());
        setToId(in.readString());
        realmSet$type(in.readInt());
        realmSet$content(in.readString());
        realmSet$timestamp(in.readString());
        setChatId(in.readString());
        setMessageStat(in.readInt());
        realmSet$localPath(in.readString());
        setDownloadUploadStat(in.readInt());
        setMetadata(in.readString());
        // Booleans travel as one byte: 1 for true, 0 for false.
        setVoiceMessageSeen(in.readByte() != 0);
        setMediaDuration(in.readString());
        setThumb(in.readString());
        setForwarded(in.readByte() != 0);
        setVideoThumb(in.readString());
        setLatitude(in.readDouble());
        setLongitude(in.readDouble());
        setFileSize(in.readString());
        // Nested Parcelables need their own class loader to be rebuilt.
        setContact(in.readParcelable(RealmContact.class.getClassLoader()));
        setLocation(in.readParcelable(RealmLocation.class.getClassLoader()));
        setGroup(in.readByte() != 0);
        setNeedApprove(in.readByte() != 0);
        setApprove(in.readByte() != 0);
        setPay(in.readByte() != 0);
        setFromPhone(in.readString());

    }





    public void setSenderKey(String senderKey) {
        this.senderKey = senderKey;
    }


    private boolean approve;


    public boolean isNeedApprove() {
        return needApprove;
    }

    public void setNeedApprove(boolean needApprove) {
        this.needApprove = needApprove;
    }

    /**
     * isApproved/setApproved and isApprove/setApprove all use the same approve field.
     */
    public boolean isApproved() {
        return isApprove();
    }

    public void setApproved(boolean approved) {
        this.setApprove(approved);
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof Message) {
            Message message = (Message) o;
            return new Date(Long.parseLong(realmGet$timestamp())).compareTo(new Date(Long.parseLong(message.getTimestamp())));
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Message) {
            Message message = (Message) o;
            if (isValid() && getMessageIdValue().equals(message.getMessageId())) {
                return true;
            }
        }
        return false;
    }

    public void setApprove(boolean approve) {
        this.approve = approve;
    }


    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public RealmList<String> getCategories() {
        return getCategoriesValue();
    }

    public void setCategories(RealmList<String> categories) {
        this.categories = categories;
    }

    public String getFromId() {
        return getFromIdValue();
    }

    public void assignFromId(String fromId) {
        setFromId(fromId);
    }

    public String getToId() {
        return getToIdValue();
    }

    public void assignToId(String toId) {
        setToId(toId);
    }

    public void setDirectChat(boolean directChat) {
        setDirect(directChat);
    }

    public void assignContact(RealmContact contactValue) {
        setContact(contactValue);
    }

    /**
     * Copies the items into a new RealmList, so later changes to the argument do not reach this
     * message.
     */
    public void setTagList(List<String> tagList) {
        RealmList<String> tags = new RealmList<>();
        tags.addAll(tagList);
        setTags(tags);
    }

    /**
     * Stores the given list itself, without copying it.
     */
    public void setCategoryList(RealmList<String> tags) {
        setCategories(tags);
    }

    public boolean isApprove() {
        return approve;
    }

    public boolean isPay() {
        return pay;
    }

    public RealmList<String> getTags() {
        return getTagsValue();
    }


    public String getMessageId() {
        return getMessageIdValue();
    }

    public void assignMessageId(String messageId) {
        setMessageId(messageId);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public String getTimestamp() {
        return realmGet$timestamp();
    }

    /**
     * Passes the raw timestamp string unchanged to TimeFormatter, which does all the formatting.
     */
    public String getFormattedTimestamp() {
        return TimeFormatter.formatTimestamp(realmGet$timestamp());
    }

    public void setTimestamp(String timestamp) {
        realmSet$timestamp(timestamp);
    }

    public boolean isSeen() {
        return realmGet$isSeen();
    }

    public void setSeen(boolean seen) {
        realmSet$isSeen(seen);
    }


    public String getChatId() {
        return getChatIdValue();
    }

    public void assignChatId(String chatId) {
        setChatId(chatId);
    }

    public int getMessageStat() {
        return getMessageStatValue();
    }

    public void assignMessageStat(int messageStat) {
        setMessageStat(messageStat);
    }

    public String getLocalPath() {
        return realmGet$localPath();
    }

    public void setLocalPath(String localPath) {
        realmSet$localPath(localPath);
    }

    public int getDownloadUploadStat() {
        return getDownloadUploadStatValue();
    }

    public void assignDownloadUploadStat(int downloadUploadStat) {
        setDownloadUploadStat(downloadUploadStat);
    }

    public String getMetadata() {
        return getMetadataValue();
    }

    public void assignMetadata(String metadata) {
        setMetadata(metadata);
    }

    public boolean isVoiceMessageSeen() {
        return getVoiceMessageSeenValue();
    }

    public void assignVoiceMessageSeen(boolean voiceMessageSeen) {
        setVoiceMessageSeen(voiceMessageSeen);
    }

    public String getMediaDuration() {
        return getMediaDurationValue();
    }

    public void assignMediaDuration(String mediaDuration) {
        setMediaDuration(mediaDuration);
    }

    public String getThumb() {
        return getThumbValue();
    }

    public void assignThumb(String thumb) {
        setThumb(thumb);
    }

    public boolean isForwarded() {
        return isForwardedValue();
    }

    public void assignForwarded(boolean forwarded) {
        setForwarded(forwarded);
    }

    public String getVideoThumb() {
        return getVideoThumbValue();
    }

    public void assignVideoThumb(String videoThumb) {
        setVideoThumb(videoThumb);
    }

    public String getFileSize() {
        return getFileSizeValue();
    }

    public void assignFileSize(String fileSize) {
        setFileSize(fileSize);
    }

    public boolean isGroup() {
        return isGroupValue();
    }

    public void assignGroup(boolean group) {
        setGroup(group);
    }

    public void assignFileName(String fileName) {
        setFileName(fileName);
    }


    public RealmContact getContact() {
        return getContactValue();
    }


    public double getLatitude() {
        return getLatitudeValue();
    }

    public void assignLatitude(double latitude) {
        setLatitude(latitude);
    }

    public double getLongitude() {
        return getLongitudeValue();
    }

    public void assignLongitude(double longitude) {
        setLongitude(longitude);
    }

    public RealmLocation getLocation() {
        return getLocationValue();
    }

    public void assignLocation(RealmLocation location) {
        setLocation(location);
    }

    public String getForwardedFrom() {
        return getForwardedFromValue();
    }

    public void assignForwardedFrom(String forwardedFrom) {
        setForwardedFrom(forwardedFrom);
    }

    public void assignNeedApprove(boolean needApprove) {
        setNeedApprove(needApprove);
    }

    public void assignPay(boolean pay) {
        setPay(pay);
    }


    /**
     * Compares the sender id with the uid that UserSession returns. fromId must be set, because
     * equals is called on it.
     */
    public boolean isFromSelf() {
        return getFromIdValue().equals(UserSession.getUid());
    }

    /**
     * False when downloadUploadStat is 4 or the type is 30 or 31; any other combination counts as
     * sendable.
     */
    public boolean isSendable() {
        return getDownloadUploadStat() != 4 && getType() != 30 && getType() != 31;
    }

    public boolean isImageType() {
        return (realmGet$type() == 1 || realmGet$type() == 3);

    }

    /**
     * Includes the codes checked by isVideoType, isAudioType and isDocumentType. It excludes those
     * checked by isImageType, isGifType and isLiveLocationType.
     */
    public boolean isMediaType() {
        return (realmGet$type() == 2 || realmGet$type() == 4 || realmGet$type() == 5 || realmGet$type() == 6 || realmGet$type() == 9 || realmGet$type() == 10 || realmGet$type() == 11 || realmGet$type() == 12 || realmGet$type() == 14 || realmGet$type() == 13 || realmGet$type() == 33 || realmGet$type() == 34);


    }

    public boolean isGifType() {
        return realmGet$type() == 16 || realmGet$type() == 17;
    }

    public boolean isVideoType() {
        return (realmGet$type() == 5 || realmGet$type() == 6);
    }

    public boolean isAudioType() {
        return (realmGet$type() == 11 || realmGet$type() == 12);
    }

    public boolean isLiveLocationType() {
        return (realmGet$type() == 18 || realmGet$type() == 19);
    }

    public boolean isDocumentType() {
        return (realmGet$type() == 33 || realmGet$type() == 34);
    }

    /**
     * True when RealmRepository reports a stored message with this id. The only field it uses is
     * messageId.
     */
    public boolean isStarred() {
        return ChatRepository.getInstance().messageExists(getMessageIdValue());
    }


    public void setFromId(String fromId) {
        this.fromId = fromId;
    }


    /**
     * Builds the map written to the Firebase database. The timestamp is ServerValue.TIMESTAMP,
     * which the database replaces with its own server time, so the local timestamp field is never
     * sent. fromPhone comes from Preferences rather than from the field. Optional values are added
     * only when non-null, and references are reduced to ids.
     */
    public Map<String, Object> toMap() {

        HashMap<String, Object> result = new HashMap<>();
        result.put(DBConstants.FROM_ID, getFromIdValue());
        result.put(DBConstants.TYPE, realmGet$type());

        result.put(DBConstants.CONTENT, realmGet$content());

        result.put(DBConstants.TIMESTAMP, ServerValue.TIMESTAMP);

        result.put(DBConstants.SENDER_KEY, getSenderKeyValue());

        result.put("fromPhone", Preferences.getPhoneNumber());
        result.put(DBConstants.LATITUDE, getLatitudeValue());
        result.put(DBConstants.LONGITUDE, getLongitudeValue());
        result.put(DBConstants.NEED_APPROVE, isNeedApprove());
        result.put(DBConstants.APPROVE, isApprove());
        result.put(DBConstants.PAY, isPay());

        // group messages carry the own phone again, the group flag and the group (toId), other
        // non-direct messages carry the receiver
        if (isGroupValue()) {
            result.put("fromPhone", Preferences.getPhoneNumber());
            result.put("isGroup", true);
            result.put("toId", getToIdValue());
        } else if (!isDirect()) {
            result.put("toId", getToIdValue());

        }

        // Turns the list into a set-like map. For example, ["a","b"] becomes {a: true, b: true},
        // and repeated names collapse into one key.
        if (getCategoriesValue() != null && !getCategoriesValue().isEmpty()) {
            HashMap<String, Object> categories = new HashMap<>();
            for (int i = 0; i < getCategoriesValue().size(); i++) {
                categories.put(getCategoriesValue().get(i), true);

            }
            result.put("category", categories);
        }

        if (getMediaDurationValue() != null) {
            result.put("mediaDuration", getMediaDurationValue());
        }
        if (getThumbValue() != null) {
            result.put("thumb", getThumbValue());
        }

        if (getMetadataValue() != null) {
            result.put("metadata", getMetadataValue());
        }

        if (getFileSizeValue() != null) {
            result.put("fileSize", getFileSizeValue());
        }

        // Only the contact's id is sent, not the contact itself.
        if (getContactValue() != null) {
            result.put("contact", getContactValue().getId());
        }

        if (getLocationValue() != null) {
            // A message that still holds the default senderKey "none" (in any case) gives false
            // here; any other key gives true.
            boolean isGroup = !getSenderKeyValue().equalsIgnoreCase("none");
            result.put("location", getLocationValue().toMap(isGroup));
        }
        if (getQuotedContent() != null) {
            result.put(DBConstants.QUOTED_CONTENT, getQuotedContent());
        }

        // The status id is added only when the quoted reply has a status.
        if (getQuotedMessage() != null) {
            result.put("quotedMessageId", getQuotedMessage().getId());
            if (getQuotedMessage().getStatus() != null) {
                result.put("statusId", getQuotedMessage().getStatus().getStatusId());
            }
        }

        return result;
    }

    public String getFromIdValue() {
        return fromId;
    }


    public String getToIdValue() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(int type) {
        this.type = type;
    }

    public String realmGet$content() {
        return content;
    }

    public void realmSet$content(String content) {
        this.content = content;
    }

    public String realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean realmGet$isSeen() {
        return isSeen;
    }

    public void realmSet$isSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public String getMessageIdValue() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }


    public String getChatIdValue() {
        return chatId;
    }

    public int getMessageStatValue() {
        return messageStat;
    }

    public void setMessageStat(int messageStat) {
        this.messageStat = messageStat;
    }


    public String realmGet$localPath() {
        return localPath;
    }

    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
    }

    public int getDownloadUploadStatValue() {
        return downloadUploadStat;
    }

    public void setDownloadUploadStat(int downloadUploadStat) {
        this.downloadUploadStat = downloadUploadStat;
    }

    public String getMetadataValue() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public boolean getVoiceMessageSeenValue() {
        return voiceMessageSeen;
    }

    public void setVoiceMessageSeen(boolean voiceMessageSeen) {
        this.voiceMessageSeen = voiceMessageSeen;
    }

    public String getMediaDurationValue() {
        return mediaDuration;
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public String getThumbValue() {
        return thumb;
    }

    public void setThumb(String thumbValue) {
        thumb = thumbValue;
    }

    public boolean isForwardedValue() {
        return forwarded;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public String getVideoThumbValue() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getFileSizeValue() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public RealmContact getContactValue() {
        return contact;
    }

    public void setContact(RealmContact contact) {
        this.contact = contact;
    }

    public double getLatitudeValue() {
        return latitude;
    }

    public void setLatitude(double latitudeValue) {
        latitude = latitudeValue;
    }

    public double getLongitudeValue() {
        return longitude;
    }

    public void setLongitude(double longitudeValue) {
        longitude = longitudeValue;
    }

    public boolean isGroupValue() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public RealmLocation getLocationValue() {
        return location;
    }

    public void setLocation(RealmLocation locationValue) {
        location = locationValue;
    }

    public void assignFromPhone(String fromPhone) {
        setFromPhone(fromPhone);
    }

    public void assignSenderKey(String senderKey) {
        setSenderKey(senderKey);
    }

    public String getSenderKey() {
        return getSenderKeyValue();
    }

    public String getFromPhone() {
        return getFromPhoneValue();
    }

    public String getQuotedContentValue() {
        return getQuotedContent();
    }

    public void assignQuotedContent(String quotedContent) {
        setQuotedContent(quotedContent);
    }

    public String getForwardedFromValue() {
        return forwardedFrom;
    }

    public boolean isDirectChat() {
        return isDirect();
    }

    public String getFileNameValue() {
        return fileName;
    }

    public void setFileName(String fileNameValue) {
        fileName = fileNameValue;
    }


    public RealmList<String> getTagsValue() {
        return tags;
    }

    public void setTags(RealmList<String> tags) {
        this.tags = tags;
    }

    public RealmList<String> getCategoriesValue() {
        return categories;
    }

    public RealmMessageReply getQuotedMessageValue() {
        return getQuotedMessage();
    }

    public void assignQuotedMessage(RealmMessageReply quotedMessage) {
        setQuotedMessage(quotedMessage);
    }


    /**
     * Builds a new unmanaged Message field by field. Location, contact and quoted message are
     * shared by reference, while tags go into a fresh list through setTagList. Unlike
     * copyWithQuote, it carries quotedMessage and the direct flag but not quotedContent or
     * forwardedFrom. Neither copy carries categories, fileName, isSeen or status.
     */
    public Message copyMessage() {
        Message message = new Message();
        message.assignMessageId(getMessageIdValue());
        message.assignFromId(getFromIdValue());
        message.assignToId(getToIdValue());
        message.setType(realmGet$type());
        message.setContent(realmGet$content());
        message.setTimestamp(realmGet$timestamp());
        message.assignChatId(getChatIdValue());
        message.assignMessageStat(getMessageStatValue());
        message.assignDownloadUploadStat(getDownloadUploadStatValue());
        message.setLocalPath(realmGet$localPath());
        message.assignMetadata(getMetadataValue());
        message.assignVoiceMessageSeen(getVoiceMessageSeenValue());
        message.assignThumb(getThumbValue());
        message.assignVideoThumb(getVideoThumbValue());
        message.assignMediaDuration(getMediaDurationValue());
        message.assignFileSize(getFileSizeValue());
        message.assignForwarded(isForwardedValue());
        message.assignLocation(getLocationValue());
        message.assignContact(getContactValue());
        message.assignLatitude(getLatitudeValue());
        message.assignLongitude(getLongitudeValue());
        message.assignGroup(isGroupValue());
        message.assignQuotedMessage(getQuotedMessage());
        message.setDirectChat(isDirect());
        message.assignGroup(isGroupValue());
        message.assignSenderKey(getSenderKeyValue());
        message.assignFromPhone(getFromPhoneValue());
        message.setTagList(getTagsValue());
        message.assignNeedApprove(isNeedApprove());
        message.setApproved(isApprove());
        message.assignPay(isPay());

        return message;

    }

    /**
     * Differs from copyMessage only in which fields it carries: it keeps quotedContent and
     * forwardedFrom but drops quotedMessage and the direct flag, so the result's direct is false.
     */
    public Message copyWithQuote() {
        Message message = new Message();


        message.assignMessageId(getMessageIdValue());
        message.assignQuotedContent(getQuotedContent());
        message.assignForwardedFrom(getForwardedFromValue());

        message.assignFromId(getFromIdValue());
        message.assignToId(getToIdValue());
        message.setType(realmGet$type());
        message.setContent(realmGet$content());
        message.setTimestamp(realmGet$timestamp());
        message.assignChatId(getChatIdValue());
        message.assignMessageStat(getMessageStatValue());
        message.assignDownloadUploadStat(getDownloadUploadStatValue());
        message.setLocalPath(realmGet$localPath());
        message.assignMetadata(getMetadataValue());
        message.assignVoiceMessageSeen(getVoiceMessageSeenValue());
        message.assignThumb(getThumbValue());
        message.assignVideoThumb(getVideoThumbValue());
        message.assignMediaDuration(getMediaDurationValue());
        message.assignFileSize(getFileSizeValue());
        message.assignForwarded(isForwardedValue());
        message.assignLocation(getLocationValue());
        message.assignContact(getContactValue());
        message.assignLatitude(getLatitudeValue());
        message.assignLongitude(getLongitudeValue());
        message.assignFromPhone(getFromPhoneValue());
        message.assignGroup(isGroupValue());
        message.assignSenderKey(getSenderKeyValue());
        message.setTagList(getTagsValue());
        message.assignNeedApprove(isNeedApprove());
        message.setApproved(isApprove());
        message.assignPay(isPay());
        return message;

    }

    public void setFromPhone(String fromPhoneValue) {
        this.fromPhone = fromPhoneValue;
    }

    public String getFromPhoneValue() {
        return fromPhone;
    }

    public String getSenderKeyValue() {
        return senderKey;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public String getQuotedContent() {
        return quotedContent;
    }

    public void setQuotedContent(String quotedContent) {
        this.quotedContent = quotedContent;
    }

    public void setForwardedFrom(String forwardedFrom) {
        this.forwardedFrom = forwardedFrom;
    }

    public RealmMessageReply getQuotedMessage() {
        return quotedMessage;
    }

    public void setQuotedMessage(RealmMessageReply quotedMessage) {
        this.quotedMessage = quotedMessage;
    }


    public void setChatId(String chatId) {
        this.chatId = chatId;
    }


    @Override
    public String toString() {
        return "Message{" +
                "messageId='" + getMessageIdValue() + '\'' +
                ", fromId='" + getFromIdValue() + '\'' +
                ", fromPhone='" + getFromPhoneValue() + '\'' +
                ", toId='" + getToIdValue() + '\'' +
                ", type=" + realmGet$type() +
                ", content='" + realmGet$content() + '\'' +
                ", timestamp='" + realmGet$timestamp() + '\'' +
                ", chatId='" + getChatIdValue() + '\'' +
                ", messageStat=" + getMessageStatValue() +
                ", localPath='" + realmGet$localPath() + '\'' +
                ", downloadUploadStat=" + getDownloadUploadStatValue() +
                ", metadata='" + getMetadataValue() + '\'' +
                ", voiceMessageSeen=" + getVoiceMessageSeenValue() +
                ", mediaDuration='" + getMediaDurationValue() + '\'' +
                ", thumb='" + "a thumb here " + '\'' +
                ", isForwarded=" + isForwardedValue() +
                ", videoThumb='" + "Video thumb here" + '\'' +
                ", fileSize='" + getFileSizeValue() + '\'' +
                ", contact=" + getContactValue() +
                ", messageLatitude=" + getLatitudeValue() +
                ", messageLongitude=" + getLongitudeValue() +
                ", isNeedApprove=" + isNeedApprove() +
                ", isApprove=" + isApprove() +
                ", isPay=" + isPay() +
                ", location=" + getLocationValue() +
                ", isGroup=" + isGroupValue() +
                '}';
    }


    /**
     * Android uses this to rebuild messages and message arrays from a Parcel; it hands each
     * message to the Parcel constructor.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getMessageIdValue());
        parcel.writeString(getFromIdValue());
        parcel.writeString(getToIdValue());
        parcel.writeInt(realmGet$type());
        parcel.writeString(realmGet$content());
        parcel.writeString(realmGet$timestamp());
        parcel.writeString(getChatIdValue());
        parcel.writeInt(getMessageStatValue());
        parcel.writeString(realmGet$localPath());
        parcel.writeInt(getDownloadUploadStatValue());
        parcel.writeString(getMetadataValue());
        parcel.writeByte((byte) (getVoiceMessageSeenValue() ? 1 : 0));
        parcel.writeString(getMediaDurationValue());
        parcel.writeString(getThumbValue());
        parcel.writeByte((byte) (isForwardedValue() ? 1 : 0));
        parcel.writeString(getVideoThumbValue());
        parcel.writeDouble(getLatitudeValue());
        parcel.writeDouble(getLongitudeValue());
        parcel.writeString(getFileSizeValue());
        parcel.writeParcelable(getContactValue(), 0);
        parcel.writeParcelable(getLocationValue(), 0);
        parcel.writeByte((byte) (isGroupValue() ? 1 : 0));
        parcel.writeByte((byte) (isNeedApprove() ? 1 : 0));
        parcel.writeByte((byte) (isApprove() ? 1 : 0));
        parcel.writeByte((byte) (isPay() ? 1 : 0));
        parcel.writeString(getFromPhoneValue());

    }

    /** The receiver: toId. */
    public String getRecipient() {
        return getToIdValue();
    }

    public boolean hasVoiceMessageSeen() {
        return getVoiceMessageSeenValue();
    }

    public void setContactValue(RealmContact contact) {
        setContact(contact);
    }

    public void setChatIdValue(String chatId) {
        setChatId(chatId);
    }

    /** A message sent to a broadcast carries the direct-chat flag (MessageSender sets one from the other). */
    public boolean isBroadcast() {
        return isDirect();
    }

    /** The flag the repository sets when the receiver has played a voice message: voiceMessageSeen. */
    public boolean isFlagged() {
        return getVoiceMessageSeenValue();
    }

    public void setFlagged(boolean flagged) {
        setVoiceMessageSeen(flagged);
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean hasLocalFile() {
        return realmGet$localPath() != null && !realmGet$localPath().isEmpty();
    }

    public boolean isDeleted() {
        return isDeleted;
    }


    /** The encryption of the text fields ("none", "AES" or "E2E"); unset, the app's setting. */
    private String encryptionType;
    /** A long text's encrypted first half, sent beside the content for previews. */
    private String partialText;

    public String getEncryptionType() {
        return encryptionType != null ? encryptionType
                : com.devlomi.fireapp.utils.MyApp.context().getString(com.town.chat.R.string.encryption_type);
    }

    public void setEncryptionType(String encryptionType) {
        this.encryptionType = encryptionType;
    }

    /** Whether the text fields are encrypted: an encryption type other than "none" (EncryptionResolver). */
    public boolean isEncrypted() {
        return !"none".equalsIgnoreCase(getEncryptionType());
    }

    public String getPartialText() {
        return partialText;
    }

    public void setPartialText(String partialText) {
        this.partialText = partialText;
    }

    /** The network service's name for isFromSelf. */
    public boolean isFromMe() {
        return isFromSelf();
    }

    /** A text longer than DatabaseRefs.LARGE_TEXT_LENGTH. */
    public boolean hasLargeContent() {
        return app.message.MessageTypes.isTextType(getType()) && realmGet$content() != null
                && realmGet$content().length() > app.util.DatabaseRefs.LARGE_TEXT_LENGTH;
    }

    /** The one user a message is encrypted for: the receiver. */
    public String getUid() {
        return getToIdValue();
    }

    /** The users a group message is encrypted for: its members; null outside groups. */
    public List<String> getPhones() {
        if (!isGroupValue()) return null;
        User groupUser = ChatRepository.getInstance().getUserByUid(getChatIdValue());
        if (groupUser == null || groupUser.getGroup() == null) return null;
        List<String> uids = new java.util.ArrayList<>();
        for (User member : groupUser.getGroup().getUsers()) uids.add(member.getUid());
        return uids;
    }

    /** The chat screen's names for getDownloadUploadStat (1 while a transfer runs). */
    public int getTransferState() {
        return getDownloadUploadStat();
    }

    public int getDownloadStatus() {
        return getDownloadUploadStat();
    }
}
