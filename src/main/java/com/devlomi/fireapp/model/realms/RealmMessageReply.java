/*
 * Keeps a copy of a message's fields as a Realm object and converts it to and from the Message
 * model. fromFirebaseMessage reads fifteen Message getters into this object's fields, and
 * toFirebaseMessage writes them back through Message setters, one pairing per field. Every public
 * getter and setter goes through the matching realmGet$ or realmSet$ method. The Realm proxy
 * subclass overrides those methods for objects held in a database, so values come from storage
 * rather than from the plain fields.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.com_devlomi_fireapp_model_realms_RealmMessageReplyRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmMessageReply extends RealmObject implements com_devlomi_fireapp_model_realms_RealmMessageReplyRealmProxyInterface {
    private String id;

    private String content;
    private RealmContact contact;
    private String text;
    private String senderName;
    private String caption;
    private int type;
    private String timestamp;
    private String chatId;
    private String receiverId;
    private Status status;
    private String quotedId;
    private RealmLocation location;
    private String localPath;
    /**
     * Has a setter but no public getter, so toFirebaseMessage reads it through realmGet$seen.
     */
    private boolean seen;

    /**
     * Builds a new unmanaged instance and fills all fifteen fields, so a field is left at its Java
     * default only when the Message getter itself returns null, 0 or false. Fields are paired by
     * getter, not by name: for example, getFileSize() fills text and isDirectChat() fills seen.
     * The result is only returned; it is not stored in any Realm here.
     */
    public static RealmMessageReply fromFirebaseMessage(Message message) {
        RealmMessageReply realmMessageReply = new RealmMessageReply();

        realmMessageReply.setContact(message.getContact());
        realmMessageReply.setContent(message.getContent());

        // text, chatId and receiverId take the values of getFileSize, getFromId and getFromPhone,
        // and toFirebaseMessage sends them back through assignFileSize, assignFromId and
        // assignFromPhone.
        realmMessageReply.setText(message.getFileSize());
        realmMessageReply.setChatId(message.getFromId());
        realmMessageReply.setReceiverId(message.getFromPhone());

        realmMessageReply.setLocation(message.getLocation());
        realmMessageReply.setLocalPath(message.getMediaDuration());
        realmMessageReply.setId(message.getMessageIdValue());

        realmMessageReply.setCaption(message.getThumbValue());
        realmMessageReply.setType(message.getType());
        realmMessageReply.setSenderName(message.getRecipient());

        // timestamp holds getMetadataValue() and is returned to a Message through assignMetadata.
        realmMessageReply.setTimestamp(message.getMetadataValue());

        realmMessageReply.setSeen(message.isDirectChat());

        realmMessageReply.setStatus(message.getStatus());

        realmMessageReply.setQuotedId(message.getSenderKey());
        return realmMessageReply;
    }

    /**
     * Builds a fresh Message with one setter call per field. Values are read through the getters,
     * so this works on both managed and unmanaged replies. A field added to the class needs a line
     * here and in fromFirebaseMessage, or it is lost in one direction. Example: a reply whose
     * caption is "x" yields a Message that received assignThumb("x").
     */
    public static Message toFirebaseMessage(RealmMessageReply realmMessageReply) {
        Message message = new Message();
        message.setContactValue(realmMessageReply.getContact());
        message.setContent(realmMessageReply.getContent());
        message.assignFileSize(realmMessageReply.getText());
        message.assignFromId(realmMessageReply.getChatId());
        message.assignFromPhone(realmMessageReply.getReceiverId());

        message.assignLocation(realmMessageReply.getLocation());
        message.assignMediaDuration(realmMessageReply.getLocalPath());
        message.assignMessageId(realmMessageReply.getId());
        message.assignThumb(realmMessageReply.getCaption());
        message.setType(realmMessageReply.getType());
        message.assignToId(realmMessageReply.getSenderName());

        message.assignMetadata(realmMessageReply.getTimestamp());

        // No public getter exists for seen, so the accessor is called directly; like the getters,
        // it returns the stored value on a managed object.
        message.setDirectChat(realmMessageReply.realmGet$seen());
        message.setStatus(realmMessageReply.getStatus());
        message.assignSenderKey(realmMessageReply.getQuotedId());

        return message;
    }

    /**
     * Realm builds managed instances as proxy subclasses, and only for those does the check pass
     * and the object context get injected. A plain new RealmMessageReply() skips it and stays
     * unmanaged.
     */
    public RealmMessageReply() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The realmGet$/realmSet$ pairs below only touch the Java fields here. On a managed object the
     * proxy subclass overrides them to read and write the database, which is why the public
     * accessors route through them instead of using the fields.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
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
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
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
    public String realmGet$localPath() {
        return localPath;
    }

    @Override
    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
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
    public String realmGet$caption() {
        return caption;
    }

    @Override
    public void realmSet$caption(String caption) {
        this.caption = caption;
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
    public boolean realmGet$seen() {
        return seen;
    }

    @Override
    public void realmSet$seen(boolean seen) {
        this.seen = seen;
    }


    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Status realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(Status status) {
        this.status = status;
    }


    /**
     * Each getter and setter forwards to its realmGet$ or realmSet$ twin. Using the field directly
     * instead would read unset defaults on a managed object.
     */
    public RealmContact getContact() {
        return realmGet$contact();
    }

    public void setContact(RealmContact contact) {
        realmSet$contact(contact);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }


    public String getQuotedId() {
        return realmGet$quotedId();
    }

    public void setQuotedId(String quotedId) {
        realmSet$quotedId(quotedId);
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public String getChatId() {
        return realmGet$chatId();
    }

    public void setChatId(String chatId) {
        realmSet$chatId(chatId);
    }

    public String getReceiverId() {
        return realmGet$receiverId();
    }

    public void setReceiverId(String receiverId) {
        realmSet$receiverId(receiverId);
    }

    public RealmLocation getLocation() {
        return realmGet$location();
    }

    public void setLocation(RealmLocation location) {
        realmSet$location(location);
    }

    public String getLocalPath() {
        return realmGet$localPath();
    }

    public void setLocalPath(String localPath) {
        realmSet$localPath(localPath);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getSenderName() {
        return realmGet$senderName();
    }

    public void setSenderName(String senderName) {
        realmSet$senderName(senderName);
    }

    public String getCaption() {
        return realmGet$caption();
    }

    public void setCaption(String caption) {
        realmSet$caption(caption);
    }


    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public String getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(String timestamp) {
        realmSet$timestamp(timestamp);
    }

    public Status getStatus() {
        return realmGet$status();
    }

    public void setStatus(Status status) {
        realmSet$status(status);
    }

    public void setSeen(boolean seen) {
        realmSet$seen(seen);
    }
}
