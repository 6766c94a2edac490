/*
 * Stores a chat message as a Realm object, with text, media, location, contact and reply data plus
 * flags such as read, delivered and pending. fromFirebaseMessage passes thirty-one Message getters
 * to the long constructor. That constructor sets quotedId and the three flags to defaults and then
 * overwrites every field from its arguments. Some fields are assigned directly and others through
 * realmSet$; on a new unmanaged instance both reach the same field. Only id has a public getter;
 * everything else is reached through the realmGet$/realmSet$ pairs.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_RealmMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmMessage extends RealmObject implements com_devlomi_fireapp_model_realms_RealmMessageRealmProxyInterface {

    private String id;
    private String chatId;
    private String receiverId;
    private String senderName;

    //message type
    private int type;
    private String content;

    private String timestamp;

    private String thumbnail;
    private double latitude;
    private double longitude;

    private boolean read;
    private boolean delivered;
    private String localPath;
    private boolean pending;

    private RealmContact contact;
    private RealmLocation location;

    /**
     * Package-private. Of the two constructors, only the long one sets it.
     */
    Status status;


    private boolean isSeen;
    private int duration;
    private int fileSize;
    private String mediaUrl;
    private boolean forwarded;
    private String fileName;
    private String fileType;
    private boolean deleted;
    private String mediaKey;

    private String quotedId;
    private RealmMessageReply reply;
    private String thumbnailUrl;
    private boolean favorite;
    private boolean starred;


    /**
     * Arguments are matched to the constructor's parameters by position only, not by name. For
     * example, getChatId() is the eighth argument and lands in thumbnail, getMessageStatValue() is
     * the ninth and lands in duration, and needsApproval(), isApproved() and needsPayment() become
     * read, delivered and pending. If getLatitudeValue() or getLongitudeValue() returns null, the
     * constructor throws when unboxing.
     */
    public static RealmMessage fromFirebaseMessage(Message message) {
        RealmMessage realmMessage = new RealmMessage(message.getMessageIdValue(),
                message.getFromId(), message.getFromPhone(), message.getRecipient(),
                message.getType(), message.getContent(), message.getTimestamp(),
                message.getChatId(), message.getMessageStatValue(), message.getLocalPath(),
                message.getDownloadUploadStatValue(), message.getMetadataValue(),
                message.hasVoiceMessageSeen(), message.getMediaDuration(), message.getThumbValue(),
                message.isForwardedValue(), message.getVideoThumbValue(), message.getFileSize(),
                message.getContact(), message.getLocation(), message.isGroupValue(),
                message.isDirectChat(), message.isSeen(), message.getStatus(),
                message.getQuotedMessageValue(), message.getSenderKey(), message.getLatitudeValue(),
                message.getLongitudeValue(), message.needsApproval(), message.isApproved(), message.needsPayment());
        return realmMessage;
    }

    /**
     * A new message starts unread, undelivered and not pending. quotedId is set to the string
     * "none" rather than null, so a null check will not detect this default.
     */
    public RealmMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$read(false);
        realmSet$delivered(false);
        realmSet$pending(false);

        realmSet$quotedId("none");
    }

    /**
     * Sets the same defaults as the no-argument constructor before assigning, but every one of
     * them is later overwritten by an argument, so the arguments alone decide the result. The 25th
     * argument, getQuotedMessageValue() in fromFirebaseMessage, fills reply.
     */
    public RealmMessage(String id, String chatId, String receiverId, String senderName,
                        int type, String content, String timestamp, String thumbnail,
                        int duration, String localPath, int fileSize, String mediaUrl,
                        boolean forwarded, String fileName, String fileType, boolean deleted,
                        String mediaKey, String thumbnailUrl, RealmContact realmContact,
                        RealmLocation location, boolean favorite, boolean starred, boolean isSeen, Status status, RealmMessageReply reply, String quotedId,
                        Double latitude, Double longitude, boolean read, boolean delivered, boolean pending) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        realmSet$read(false);
        realmSet$delivered(false);
        realmSet$pending(false);

        // quotedId is replaced again further down from its argument, so this default only matters
        // if that later assignment is moved or removed.
        realmSet$quotedId("none");

        realmSet$id(id);
        // This constructor mixes direct writes and realmSet$ calls. On this freshly built object
        // both update the plain field, so the choice does not change the result.
        this.chatId = chatId;
        realmSet$receiverId(receiverId);
        this.senderName = senderName;
        this.type = type;
        this.content = content;
        realmSet$timestamp(timestamp);
        this.thumbnail = thumbnail;
        this.duration = duration;
        realmSet$localPath(localPath);
        this.fileSize = fileSize;

        this.mediaUrl = mediaUrl;
        this.forwarded = forwarded;
        this.fileName = fileName;

        this.fileType = fileType;
        this.deleted = deleted;
        realmSet$mediaKey(mediaKey);
        this.thumbnailUrl = thumbnailUrl;

        this.contact = realmContact;
        this.location = location;
        this.favorite = favorite;
        this.starred = starred;
        realmSet$isSeen(isSeen);
        this.status = status;


        this.reply = reply;
        this.quotedId = quotedId;


        // The latitude and longitude parameters are Double. Assigning them to the double fields
        // unboxes them, so a null throws NullPointerException and leaves the object partly filled.
        this.latitude = latitude;
        this.longitude = longitude;


        // These three flags come from the last three arguments and replace the false values set at
        // the top.
        realmSet$read(read);
        realmSet$delivered(delivered);
        realmSet$pending(pending);

    }


    /**
     * Each realmGet$/realmSet$ pair below only touches its field here. Realm's proxy subclass
     * overrides them to go to the database for managed messages.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }


    /**
     * The only public getter. It goes through realmGet$id, so a managed message reports the stored
     * id.
     */
    public String getId() {
        return realmGet$id();
    }


    @Override
    public String realmGet$chatId() {
        return chatId;
    }


    @Override
    public void realmSet$chatId(String chatId) {
        this.chatId = chatId;
    }


    @Override
    public String realmGet$receiverId() {
        return receiverId;
    }


    @Override
    public void realmSet$receiverId(String receiverId) {
        this.receiverId = receiverId;
    }


    @Override
    public RealmContact realmGet$contact() {
        return contact;
    }


    @Override
    public void realmSet$contact(RealmContact contact) {
        this.contact = contact;
    }


    @Override
    public String realmGet$quotedId() {
        return quotedId;
    }


    @Override
    public void realmSet$quotedId(String quotedId) {
        this.quotedId = quotedId;
    }


    @Override
    public String realmGet$thumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public void realmSet$thumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }


    @Override
    public RealmMessageReply realmGet$reply() {
        return reply;
    }


    @Override
    public void realmSet$reply(RealmMessageReply reply) {
        this.reply = reply;
    }


    @Override
    public boolean realmGet$read() {
        return read;
    }

    @Override
    public void realmSet$read(boolean read) {
        this.read = read;
    }

    @Override
    public boolean realmGet$delivered() {
        return delivered;
    }

    @Override
    public void realmSet$delivered(boolean delivered) {
        this.delivered = delivered;
    }


    @Override
    public boolean realmGet$pending() {
        return pending;
    }

    @Override
    public void realmSet$pending(boolean pending) {
        this.pending = pending;
    }


    @Override
    public RealmLocation realmGet$location() {
        return location;
    }


    @Override
    public void realmSet$location(RealmLocation location) {
        this.location = location;
    }


    @Override
    public boolean realmGet$favorite() {
        return favorite;
    }


    @Override
    public void realmSet$favorite(boolean favorite) {
        this.favorite = favorite;
    }


    @Override
    public String realmGet$mediaUrl() {
        return mediaUrl;
    }

    @Override
    public void realmSet$mediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }


    @Override
    public boolean realmGet$starred() {
        return starred;
    }


    @Override
    public void realmSet$starred(boolean starred) {
        this.starred = starred;
    }


    @Override
    public boolean realmGet$forwarded() {
        return forwarded;
    }


    @Override
    public void realmSet$forwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }


    @Override
    public String realmGet$fileName() {
        return fileName;
    }


    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }


    @Override
    public String realmGet$fileType() {
        return fileType;
    }


    @Override
    public void realmSet$fileType(String fileType) {
        this.fileType = fileType;
    }


    /**
     * These coordinates are plain doubles stored on the message itself, separate from the location
     * reference.
     */
    @Override
    public double realmGet$longitude() {
        return longitude;
    }


    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }


    @Override
    public double realmGet$latitude() {
        return latitude;
    }


    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }


    @Override
    public boolean realmGet$deleted() {
        return deleted;
    }


    @Override
    public void realmSet$deleted(boolean deleted) {
        this.deleted = deleted;
    }


    @Override
    public String realmGet$mediaKey() {
        return mediaKey;
    }


    @Override
    public void realmSet$mediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
    }

    @Override
    public int realmGet$fileSize() {
        return fileSize;
    }


    @Override
    public void realmSet$fileSize(int fileSize) {
        this.fileSize = fileSize;
    }


    @Override
    public String realmGet$thumbnail() {
        return thumbnail;
    }


    @Override
    public void realmSet$thumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    @Override
    public int realmGet$duration() {
        return duration;
    }


    @Override
    public void realmSet$duration(int duration) {
        this.duration = duration;
    }


    @Override
    public String realmGet$senderName() {
        return senderName;
    }


    @Override
    public void realmSet$senderName(String senderName) {
        this.senderName = senderName;
    }


    @Override
    public int realmGet$type() {
        return type;
    }


    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }


    @Override
    public String realmGet$content() {
        return content;
    }


    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }


    @Override
    public String realmGet$localPath() {
        return localPath;
    }


    @Override
    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
    }


    /**
     * isSeen is a flag separate from read. The long constructor fills it from its 23rd argument,
     * message.isSeen() in fromFirebaseMessage.
     */
    @Override
    public boolean realmGet$isSeen() {
        return isSeen;
    }


    @Override
    public void realmSet$isSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }


    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }


    @Override
    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }


}
