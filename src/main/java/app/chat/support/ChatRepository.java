/*
 * Keeps the app's local Realm database of chats, messages, users, groups, statuses, calls,
 * contacts and queued jobs, and offers the reads and writes that screens and sync code run against
 * it. Every method works through the one Realm instance opened when the repository is built, so
 * calls belong on the thread that created it and must stop once closeRealmAsync has closed it.
 * Writes wrap their changes in beginTransaction/commitTransaction or executeTransaction, and since
 * Realm refuses to begin a transaction while one is open, methods that call other writing methods
 * do so before opening or after committing their own. Many public methods are second names that
 * forward to another method here.
 */
package app.chat.support;

import app.util.Preferences;
import app.util.UserIndexFinder;
import app.util.FileUtils;
import app.util.Preferences;
import app.util.TimeFormatter;
import android.content.Context;
import android.util.Log;

import app.chat.util.DbFields;
import app.message.MessageTypes;
import app.status.UserSession;
import org.greenrobot.eventbus.EventBus;
import events.GroupActiveEvent;

import com.devlomi.fireapp.model.realms.Broadcast;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Contact;
import com.devlomi.fireapp.model.realms.ContactUser;
import com.devlomi.fireapp.model.realms.Counter;
import com.devlomi.fireapp.model.realms.FireCall;
import com.devlomi.fireapp.model.realms.Group2;
import com.devlomi.fireapp.model.realms.GroupEventInfo;
import com.devlomi.fireapp.model.realms.IdentifiedFlag;
import com.devlomi.fireapp.model.realms.Label;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.Monetize;
import com.devlomi.fireapp.model.realms.RealmAttachment;
import com.devlomi.fireapp.model.realms.RealmMediaEntry;
import com.devlomi.fireapp.model.realms.RealmMessage;
import com.devlomi.fireapp.model.realms.Session;
import com.devlomi.fireapp.model.realms.Setting;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.StatusSeenBy;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserMonetize;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.google.firebase.database.DataSnapshot;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatRepository {
    /**
     * The Realm every query and write of this repository goes through; its objects are managed by
     * it and may only be changed inside one of its write transactions.
     */
    private Realm realm;
    /**
     * Holds the repository most recently built by getInstance.
     */
    private static ChatRepository instance;

    /**
     * Opens the default Realm configuration; the instance stays open until closeRealmAsync closes
     * it.
     */
    private ChatRepository() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Closes the given Realm at once; managed objects and live results read through it can no
     * longer be used afterwards.
     */
    private static void closeRealm(Realm realm) {
        realm.close();
    }

    /**
     * Closes this repository's Realm right away on the calling thread, so no further query or
     * write through this repository can succeed after it.
     */
    public void closeRealmAsync() {
        closeRealm(realm);
    }

    /**
     * Each call builds a new repository, which opens its own Realm via Realm.getDefaultInstance(),
     * stores it in the static field and returns it; callers that end their use call
     * closeRealmAsync on the object they got.
     */
    public static ChatRepository getInstance() {

        instance = new ChatRepository();


        return instance;
    }

    /**
     * Moves this Realm to the newest committed version so that writes made elsewhere become
     * visible to queries and managed objects here.
     */
    public void refreshRealm() {
        realm.refresh();
    }

    /**
     * Inserts the session with copyToRealm rather than an upsert, inside its own transaction, so
     * it must not be called while another transaction is open.
     */
    public void saveJob(Session session) {
        realm.beginTransaction();
        realm.copyToRealm(session);
        realm.commitTransaction();
    }

    /**
     * Returns at most six messages in time order: when there are more than six, the newest six are
     * taken from the descending sort and reversed; otherwise the passed list comes back as given,
     * unsorted. Example: ten messages with timestamps 1 to 10 give 5, 6, 7, 8, 9, 10.
     */
    public List<Message> getLastSixItems(RealmList<Message> messages) {
        List<Message> messageList = messages;
        List<Message> sortedMessages = messages.sort(DbFields.TIMESTAMP, Sort.DESCENDING);
        // With six or fewer messages no copy is made and the sorted results are not used.
        if (messages.size() > 6) {
            messageList = new ArrayList<>(sortedMessages.subList(0, 6));
            Collections.reverse(messageList);
        }
        return messageList;

    }

    /**
     * Message and RealmMessage objects are inserted as new rows with copyToRealm; every other type
     * goes through copyToRealmOrUpdate, which replaces a stored row with the same primary key.
     */
    public void saveObject(RealmObject realmObject) {
        realm.beginTransaction();
        // The instanceof test picks insert versus upsert; a subclass of either message type also
        // takes the insert path.
        if (realmObject instanceof Message || realmObject instanceof RealmMessage)
            realm.copyToRealm(realmObject);
        else
            realm.copyToRealmOrUpdate(realmObject);
        realm.commitTransaction();
    }

    /**
     * Performs the same insert-or-upsert choice as saveObject, in its own transaction.
     */
    public void saveRealmObject(RealmObject realmObject) {
        realm.beginTransaction();
        if (realmObject instanceof Message || realmObject instanceof RealmMessage)
            realm.copyToRealm(realmObject);
        else
            realm.copyToRealmOrUpdate(realmObject);
        realm.commitTransaction();
    }

    /**
     * Counts any Message whose id field equals packetId, in any chat.
     */
    public boolean messageExists(String packetId) {
        return !realm.where(Message.class).equalTo(DbFields.ID, packetId).findAll().isEmpty();
    }

    public boolean chatExists(String chatId) {
        return !realm.where(Chat.class).equalTo(DbFields.CHAT_ID, chatId).findAll().isEmpty();
    }

    /**
     * Returns the first chat with this id, or null when none is stored.
     */
    public Chat getChat(String chatId) {
        return realm.where(Chat.class).equalTo(DbFields.CHAT_ID, chatId).findFirst();
    }

    /** Stores a chat brought from elsewhere (a restored backup) in place of the one kept under its id. */
    public void refreshChat(Chat chat) {
        saveRealmObject(chat);
    }

    /**
     * The chat must be a managed object, since its timestamp is changed inside this Realm's
     * transaction.
     */
    private void updateChatTimestamp(Chat chat, String timestamp) {
        realm.beginTransaction();
        chat.setLastMessageTimestamp(timestamp);
        realm.commitTransaction();
    }

    /**
     * A null chatId widens the lookup to any chat; otherwise both the message id and the chat id
     * must match, so the same id in another chat is not returned.
     */
    public Message getMessage(String packetId, String chatId) {
        if (chatId == null)
            return getMessageByPacketId(packetId);
        return realm.where(Message.class).equalTo(DbFields.ID, packetId).equalTo(DbFields.CHAT_ID, chatId).findFirst();
    }

    public Message getMessageByPacketId(String packetId) {
        return realm.where(Message.class).equalTo(DbFields.ID, packetId).findFirst();
    }

    /**
     * Returns a detached copy whose changes are not written back until it is saved again.
     */
    public Message copyMessageFromRealm(Message message) {
        return realm.copyFromRealm(message);
    }

    /**
     * Links the chat's last message to the stored row found by the message's id and chatId rather
     * than to the passed object, so an unmanaged message still ends up pointing at its managed
     * copy; if that row is missing the last message becomes null. Does nothing when the chat is
     * absent.
     */
    public void updateChatWithMessage(String chatId, Message message) {
        Chat chat = getChat(chatId);

        if (chat == null)
            return;


        realm.beginTransaction();
        // getMessage only reads, so calling it inside the open transaction is allowed.
        chat.setLastMessage(getMessage(message.getMessageId(), chatId));


        chat.setLastMessageTimestamp(message.getTimestamp());

        realm.copyToRealmOrUpdate(chat);
        realm.commitTransaction();
    }

    /**
     * Does the same update as updateChatWithMessage, taking the chat id from the message itself.
     */
    public void updateChatLastMessage(Message message) {
        String chatId = message.getChatId();
        Chat chat = getChat(chatId);

        if (chat == null)
            return;


        realm.beginTransaction();
        chat.setLastMessage(getMessage(message.getMessageId(), chatId));


        chat.setLastMessageTimestamp(message.getTimestamp());

        realm.copyToRealmOrUpdate(chat);
        realm.commitTransaction();
    }

    /**
     * Appends the stored message to the chat's messages list, raises the unread count by one and
     * records the message as first unread only when no first-unread id is set. Example: a chat at
     * 0 unread with an empty first-unread id ends at 1 unread with this message's id as first
     * unread. Nothing happens when message or chat is absent.
     */
    public void addMessageToChat(String packetId, String chatId) {
        Message message = getMessage(packetId, chatId);

        if (message == null)
            return;


        Chat chat = getChat(chatId);
        if (chat != null) {
            // The count is read before the transaction and written back plus one inside it.
            int unReadCount = chat.getUnReadCountValue();

            RealmList<Message> messageList = chat.getMessages();
            realm.beginTransaction();
            messageList.add(message);
            chat.setUnReadCount(unReadCount + 1);
            if (chat.getFirstUnreadMessageId().equals("")) chat.setFirstUnreadMessageId(message.getMessageId());
            realm.commitTransaction();


        }

    }

    /**
     * All messages of the chat, oldest first by timestamp; the results stay live and also serve
     * deleteChat and deleteUserData.
     */
    public RealmResults<Message> getMessagesSorted(String chatId) {

        return realm.where(Message.class).equalTo(DbFields.CHAT_ID, chatId).findAll().sort(DbFields.TIMESTAMP);
    }

    /**
     * The message is saved first so that the chat update can find it as a stored row and link it
     * as the chat's last message.
     */
    public void saveMessageAndChat(Context context, Message message, String phone) {

        saveObject(message);
        saveIncomingMessageChat(context, message, phone);
    }

    public void saveMessageAndUserChat(Message message, User user) {
        saveObject(message);
        saveChatForUser(message, user);
    }

    public ContactUser getContactByUid(String uid) {
        return realm.where(ContactUser.class).equalTo("uid", uid).findFirst();
    }


    /**
     * text is taken as the contact's phone: a new chat gets a new User whose uid is the chat id
     * and whose name and contacts flag come from ContactUtils, then the chat is linked to the
     * saved message whether or not it was just created.
     */
    public void saveIncomingMessageChat(Context context, Message message, String text) {
        //save a new chat if it doesn't already exist
        String chatId = message.getChatId();
        if (!chatExists(chatId)) {
            //save a new chat for this contact
            Chat chat = new Chat();
            chat.setChatId(chatId);
            // The user is saved before the chat so the chat's upsert links to an already stored
            // user.
            User user = new User();
            user.setPhone(text);

            user.setUserName(ContactUtils.getContactName(text));
            user.setStoredInContacts(ContactUtils.isStoredInContacts(context, user.getPhone()));

            user.setUid(chatId);

            chat.setUser(user);

            // Each new chat takes the next notification id, one above the current maximum.
            chat.setNotificationId(nextNotificationId());

            //set last message timestamp to the current time
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));

            saveObject(user);
            saveObject(chat);
        }

        // Runs for both new and existing chats, setting the last message and its timestamp.
        updateChatWithMessage(chatId, message);


    }

    /**
     * The same as saveIncomingMessageChat but with a User supplied by the caller instead of one
     * built from a phone number; the user is stored through the chat's upsert.
     */
    public void saveChatForUser(Message message, User user) {
        String chatId = message.getChatId();
        if (!chatExists(chatId)) {
            Chat chat = new Chat();
            chat.setChatId(chatId);
            chat.setUser(user);
            chat.setNotificationId(nextNotificationId());
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));
            saveObject(chat);
        }

        updateChatWithMessage(chatId, message);
    }

    /**
     * Despite the parameter name, getMessagesById matches on the message id field, so this updates
     * the rows of one message id in a single transaction.
     */
    public void setMessagesType(String chatId, int messageType) {


        RealmResults<Message> messages = getMessagesById(chatId);
        realm.beginTransaction();

        for (Message message : messages) {
            // A messageType of 2 also sets the message state to 1 before the download/upload state
            // is stored.
            if (messageType == 2)
                message.setMessageStat(1);
            message.setDownloadUploadStat(messageType);
        }

        realm.commitTransaction();
    }

    /**
     * Opens one transaction per matching message, so each change is committed separately.
     */
    public void setMessagesStatus(String messageId, int status) {
        for (Message message : getMessagesById(messageId)) {
            realm.beginTransaction();
            message.setDownloadUploadStat(status);
            realm.commitTransaction();
        }
    }

    /**
     * Matches the message id field, which can hold several rows, for example copies of one message
     * kept under different chats.
     */
    public RealmResults<Message> getMessagesById(String chatId) {

        return realm.where(Message.class).equalTo(DbFields.ID, chatId).findAll();
    }

    public ContactUser getContactByUidAlias(String userId) {
        return realm.where(ContactUser.class).equalTo("uid", userId).findFirst();
    }

    /**
     * Sets the thumbnail on the stored user and upserts it; nothing happens when no user has this
     * uid.
     */
    public void setUserThumbImg(String uid, String thumb) {
        User user = realm.where(User.class).equalTo("uid", uid).findFirst();
        if (user == null)
            return;

        realm.beginTransaction();
        user.setThumbImg(thumb);
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();

    }

    /**
     * Replaces the photo only when it is missing or differs and always stores the local photo
     * path; the old file is removed after the commit.
     */
    public void updateUserPhoto(String uid, String thumb, String userLocalPhoto, String oldPath) {
        User user = realm.where(User.class).equalTo("uid", uid).findFirst();
        if (user == null)
            return;

        realm.beginTransaction();

        // A null photo is always replaced, even by a null thumb.
        if (user.getPhoto() == null || !user.getPhoto().equals(thumb))
            user.setPhoto(thumb);

        user.setUserLocalPhoto(userLocalPhoto);

        // Deleting the old file after the commit keeps file-system work out of the write
        // transaction.
        realm.commitTransaction();

        //delete old profile photo file
        FileUtils.deleteFile(oldPath);
    }

    /**
     * Copies a fetched user's profile onto the stored, managed user inside one transaction;
     * userName and isStoredInContacts come from the caller rather than from the fetched user, and
     * the distance is copied every time.
     */
    public void updateUser(User user, User storedUser, String userName, boolean isStoredInContacts) {
        realm.beginTransaction();

        if (storedUser.getStatus() == null || !storedUser.equals(user.getStatus()))
            storedUser.setStatus(user.getStatus());

        if (storedUser.getUserBusiness() == null || !storedUser.equals(user.getUserBusiness()))
            storedUser.setUserBusiness(user.getUserBusiness());

        if (storedUser.getUserDescription() == null || !storedUser.equals(user.getUserDescription()))
            storedUser.setUserDescription(user.getUserDescription());

        if (storedUser.getUserLocation() == null || !storedUser.equals(user.getUserLocation()))
            storedUser.setUserLocation(user.getUserLocation());

        // Writes the name only when stored and given names differ or the stored one is null.
        if (storedUser.getUserName() == null || !storedUser.getUserName().equals(userName))
            storedUser.setUserName(userName);

        if (storedUser.getThumbImg() == null || !storedUser.getThumbImg().equals(user.getThumbImg()))
            storedUser.setThumbImg(user.getThumbImg());

        // Distance is set unconditionally because it changes with every location fetch.
        storedUser.setDistance(user.getDistance());

        if (storedUser.isStoredInContacts() != isStoredInContacts)
            storedUser.setStoredInContacts(isStoredInContacts);

        // Null-aware check: a stored null app version takes a non-null new one, a stored value
        // takes any different one, and null on both sides writes nothing.
        if (storedUser.getAppVer() == null ? user.getAppVer() != null : !storedUser.getAppVer().equals(user.getAppVer()))
            storedUser.setAppVer(user.getAppVer());

        realm.commitTransaction();
    }

    /**
     * Performs the same field-by-field update as updateUser, applied to ContactUser rows.
     */
    public void updateContactUser(ContactUser user, ContactUser storedUser, String userName, boolean isStoredInContacts) {
        realm.beginTransaction();

        if (storedUser.getStatus() == null || !storedUser.equals(user.getStatus()))
            storedUser.setStatus(user.getStatus());

        if (storedUser.getUserBusiness() == null || !storedUser.equals(user.getUserBusiness()))
            storedUser.setUserBusiness(user.getUserBusiness());

        if (storedUser.getUserDescription() == null || !storedUser.equals(user.getUserDescription()))
            storedUser.setUserDescription(user.getUserDescription());

        if (storedUser.getUserLocation() == null || !storedUser.equals(user.getUserLocation()))
            storedUser.setUserLocation(user.getUserLocation());

        if (storedUser.getUserName() == null || !storedUser.getUserName().equals(userName))
            storedUser.setUserName(userName);

        if (storedUser.getThumbImg() == null || !storedUser.getThumbImg().equals(user.getThumbImg()))
            storedUser.setThumbImg(user.getThumbImg());

        storedUser.setDistance(user.getDistance());

        if (storedUser.isStoredInContacts() != isStoredInContacts)
            storedUser.setStoredInContacts(isStoredInContacts);

        if (storedUser.getAppVer() == null ? user.getAppVer() != null : !storedUser.getAppVer().equals(user.getAppVer()))
            storedUser.setAppVer(user.getAppVer());

        realm.commitTransaction();
    }


    /**
     * executeTransaction commits the lambda's change, or cancels the transaction if it throws;
     * nothing happens when no user has this uid.
     */
    public void setUserLastImageFetch(String visitedUserUid, long fetchedTime) {
        User user = getUserByUid(visitedUserUid);
        if (user != null)
            realm.executeTransaction(realm1 -> updateLastImageFetchTime(user, fetchedTime, realm1));
    }

    /**
     * Runs inside executeTransaction; the Realm parameter is the one the transaction passes in.
     */
    private static void updateLastImageFetchTime(User user, long fetchedTime, Realm realm) {
        user.setLastTimeFetchedImage(fetchedTime);
    }

    /**
     * Sets the user's status text in its own transaction; returns quietly when the user is not
     * stored.
     */
    public void setUserStatusAsync(String uid, String status) {
        User user = getUserByUid(uid);
        if (user == null)
            return;

        realm.executeTransaction(realm1 -> updateUserStatusText(user, status, realm1));
    }

    private static void updateUserStatusText(User user, String status, Realm realm) {
        user.setStatus(status);
    }

    /**
     * Messages in the chat sent by the given uid whose status is 1 or 2; each or() branch repeats
     * the chat and sender tests so they apply to both states.
     */
    public RealmResults<Message> getMessagesFromUser(String chatId, String currentUserUid) {

        return realm.where(Message.class).equalTo(DbFields.CHAT_ID, chatId).equalTo(DbFields.SENDER_ID, currentUserUid).equalTo(DbFields.STATUS, 1).or()
                .equalTo(DbFields.CHAT_ID, chatId).equalTo(DbFields.SENDER_ID, currentUserUid).equalTo(DbFields.STATUS, 2).findAll();
    }

    /**
     * Messages of the chat from senders other than the signed-in user whose status is not 3.
     */
    public RealmResults<Message> getSentMessages(String chatId) {
        return realm.where(Message.class).equalTo(DbFields.CHAT_ID, chatId).notEqualTo(DbFields.SENDER_ID, UserSession.getUid()).notEqualTo(DbFields.STATUS, 3).findAll();
    }

    /**
     * Across all chats: messages with status 0, type not 9999 and state not 4.
     */
    public RealmResults<Message> getUnsentMessages() {
        return realm.where(Message.class).notEqualTo(DbFields.MESSAGE_TYPE, 9999).equalTo(DbFields.STATUS, 0).notEqualTo(DbFields.MESSAGE_STATE, 4).findAll();
    }

    /**
     * Every message of the chat, from any sender, whose status is not 3.
     */
    public RealmResults<Message> getUndeliveredMessages(String chatId) {
        return realm.where(Message.class).equalTo(DbFields.CHAT_ID, chatId).notEqualTo(DbFields.STATUS, 3).findAll();
    }

    /**
     * Unseen messages from other senders, excluding types 9999 and 31 and status 3, newest first
     * before the cut.
     */
    public List<Message> getLastUnreadMessages() {
        RealmResults<Message> messages = realm.where(Message.class).notEqualTo(DbFields.SENDER_ID, UserSession.getUid()).notEqualTo(DbFields.MESSAGE_TYPE, 9999)
                .notEqualTo(DbFields.MESSAGE_TYPE, 31).notEqualTo(DbFields.STATUS, 3).equalTo("isSeen", false).findAll().sort(DbFields.TIMESTAMP, Sort.DESCENDING);
        // subList needs an end within bounds, hence the size check; an empty result gives an empty
        // list.
        List<Message> messageList = new ArrayList<>();
        //take at most the seven newest messages, oldest first
        messageList.addAll(messages.subList(0, messages.size() < 7 ? messages.size() : 7));
        Collections.reverse(messageList);
        return messageList;
    }

    /**
     * All stored Setting rows; saveCall writes them.
     */
    public RealmResults<Setting> getAllQueuedItems() {
        return realm.where(Setting.class).findAll();
    }

    public RealmResults<Counter> getAllPendingItems() {
        return realm.where(Counter.class).findAll();
    }

    /**
     * Deletes only the Setting rows whose key equals the given value.
     */
    public void deleteAllQueued(String ignore) {
        realm.beginTransaction();
        realm.where(Setting.class).equalTo("key", ignore).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * The matches are read before the transaction and renamed inside it.
     */
    public void updateMessagesPacketIdAsync(String oldPacketId, String newPacketId) {
        RealmResults<Message> messages = getMessagesById(oldPacketId);
        realm.executeTransaction(realm1 -> updateMessagesPacketId(messages, newPacketId, realm1));


    }

    /**
     * Every matching message takes the new id; for broadcast messages the rows sharing that
     * message's id are looked up again and renamed too.
     */
    private void updateMessagesPacketId(RealmResults<Message> messages, String newPacketId, Realm realm) {
        for (Message message : messages) {
            // The broadcast lookup uses the message's own id, which is the old id at this point
            // since the rename below comes later.
            if (message.isBroadcast()) {
                String broadcastPacketId = message.getMessageId();
                if (broadcastPacketId != null) {
                    RealmResults<Message> broadCastMessages = getMessagesById(broadcastPacketId);
                    for (Message broadcastMessage : broadCastMessages) {
                        broadcastMessage.setMessageId(newPacketId);

                    }
                }

            }
            message.setMessageId(newPacketId);


        }
    }

    /**
     * Stores the new content on every row with this message id, broadcast copies included, in one
     * transaction.
     */
    public void setMessagesContent(String messageId, String encryptedContent) {
        RealmResults<Message> messages = getMessagesById(messageId);
        realm.beginTransaction();
        for (Message message : messages) {
            if (message.isBroadcast()) {
                String broadCastPacketId = message.getMessageId();
                if (broadCastPacketId != null) {
                    RealmResults<Message> broadCastMessages = getMessagesById(broadCastPacketId);
                    for (Message broadcastMessage : broadCastMessages) {
                        broadcastMessage.setContent(encryptedContent);

                    }
                }

            }
            message.setContent(encryptedContent);


        }
        realm.commitTransaction();
    }

    /**
     * Looks up a Status by its statusId; null when absent.
     */
    public Status getStatusById(String packetId) {
        return realm.where(Status.class).equalTo("statusId", packetId).findFirst();
    }

    /**
     * Despite its name this returns the Label row with the given id, the marker that
     * markMessagesDeleted saves and deletes.
     */
    public Label getStatus(String packetId) {
        return realm.where(Label.class).equalTo(DbFields.ID, packetId).findFirst();
    }

    /**
     * Saves a Label marker for this id in its own transaction.
     */
    public void saveStatusItem(String messageId) {
        saveObject(new Label(messageId));
    }

    /**
     * Removes the Label marker if one exists; opens its own transaction, so callers must have
     * committed theirs.
     */
    private void deleteStatusById(String chatId) {
        Label status = getStatus(chatId);
        if (status == null) return;

        realm.beginTransaction();
        status.deleteFromRealm();
        realm.commitTransaction();

    }


    /**
     * Deletes every RealmMessage row with this id; the query runs before the transaction starts.
     */
    public void deleteOutgoingQueue(String getId) {
        RealmResults<RealmMessage> messages = realm.where(RealmMessage.class).equalTo("id", getId).findAll();
        realm.executeTransaction(realm1 -> deleteResults(messages, realm1));
    }

    /**
     * Raw RealmResults so the same helper can delete rows of any type.
     */
    private static void deleteResults(RealmResults results, Realm realm) {
        results.deleteAllFromRealm();
    }

    public RealmResults<FireCall> getAllCalls() {
        return realm.where(FireCall.class).findAll().sort(DbFields.TIMESTAMP, Sort.DESCENDING);
    }

    public FireCall getCall(String callKey) {
        return realm.where(FireCall.class).equalTo("callId", callKey).findFirst();
    }

    /**
     * Sets the call's type to 2; nothing when the call is missing.
     */
    public void setCallStatus(String callKey) {
        FireCall call = getCall(callKey);
        if (call == null)
            return;

        realm.beginTransaction();
        call.setType(2);
        realm.commitTransaction();
    }

    /**
     * Stores the call's duration in its own transaction; an absent call is skipped.
     */
    public void setCallDuration(String callKey, int duration) {
        FireCall call = getCall(callKey);
        if (call == null)
            return;

        realm.beginTransaction();
        call.setDuration(duration);
        realm.commitTransaction();
    }

    /**
     * Both the user and the call must already be stored; otherwise nothing is linked.
     */
    public void setCallUser(String uid, String callKey) {
        User user = getUserByUid(uid);
        FireCall call = getCall(callKey);
        if (user == null || call == null)
            return;

        realm.beginTransaction();
        call.setUser(user);
        realm.commitTransaction();

    }

    /**
     * Rewrites the stored chat from a detached copy: the last message is relinked to the stored
     * row with the same id in this chat, and the copy's message list is emptied before the upsert,
     * so the stored chat ends with no listed messages.
     */
    public void migrateChat(Chat chat) {

        Log.e("445465456", "migrateChat: " + chat);
        // The copy is unmanaged, so it can be changed freely before copyToRealmOrUpdate writes it
        // back.
        Chat mChat = realm.copyFromRealm(chat);
        realm.beginTransaction();

        if (mChat.getLastMessage() != null) {
            mChat.setLastMessage(getMessage(mChat.getLastMessage().getMessageId(), mChat.getChatId()));

        }


        // Clearing the copy's list changes only which messages the chat lists; Message rows stay
        // stored.
        mChat.getMessages().clear();
        realm.copyToRealmOrUpdate(mChat);
        realm.commitTransaction();
    }

    /**
     * Creates the user's status group when none with statuses exists, or appends a status not
     * already listed; the user and the old group are read before the transaction opens.
     */
    public void addStatus(String userId, Status status) {
        UserStatuses oldStatus = getUserStatuses(userId);

        User user = getUserByUid(userId);


        realm.beginTransaction();

        // getUserStatuses skips groups whose list is empty, so such a group is treated as absent
        // and replaced by the upsert here.
        if (oldStatus == null) {
            RealmList<Status> statuses = new RealmList<>();
            statuses.add(status);
            UserStatuses userStatus = new UserStatuses(userId, status.getTimestamp(), user, statuses);
            realm.copyToRealmOrUpdate(userStatus);
        } else {

            RealmList<Status> roomList = oldStatus.getStatuses();

            // A status already listed changes nothing, so the seen flag and timestamp are not
            // reset for it.
            if (!roomList.contains(status)) {
                roomList.add(status);
                oldStatus.setLastStatusTimestamp(status.getTimestamp());
                oldStatus.setUser(user);
                oldStatus.setAreAllSeen(false);
            }
        }

        realm.commitTransaction();

    }

    /**
     * Appends the viewers to the stored status; nothing when the status is not found.
     */
    public void addStatusSeenBy(String statusId, List<StatusSeenBy> seenByList) {
        Status status = getStatusById(statusId);
        if (status == null)
            return;

        realm.executeTransaction(realm1 -> appendSeenBy(status, seenByList, realm1));
    }

    /**
     * Only viewers not already listed are added, so repeated syncs do not duplicate entries.
     */
    private static void appendSeenBy(Status status, List<StatusSeenBy> seenByList, Realm realm) {
        RealmList<StatusSeenBy> seenBy = status.getSeenBy();
        for (StatusSeenBy statusSeenBy : seenByList) {
            if (!seenBy.contains(statusSeenBy))
                seenBy.add(statusSeenBy);
        }
    }

    /**
     * Returns the user's status group only when its statuses list is not empty.
     */
    public UserStatuses getUserStatuses(String uid) {
        return realm.where(UserStatuses.class).equalTo("userId", uid).isNotEmpty("statuses").findFirst();
    }

    /**
     * Marks the whole group seen; a user without statuses is skipped.
     */
    public void markAllStatusSeen(String uid) {
        UserStatuses userStatuses = getUserStatuses(uid);
        if (userStatuses == null)
            return;

        realm.beginTransaction();
        userStatuses.setAreAllSeen(true);
        realm.commitTransaction();

    }

    /**
     * Stores where the status media was saved locally; an unknown status id is ignored.
     */
    public void setStatusLocalPath(String packetId, String path) {
        Status status = getStatusById(packetId);
        if (status != null) {
            realm.beginTransaction();

            status.setLocalPath(path);

            realm.commitTransaction();
        }
    }

    /**
     * Non-group users stored in the phone's contacts, excluding the signed-in phone number,
     * nearest first by distance.
     */
    public RealmResults<User> getContactsByDistance() {
        return realm.where(User.class).not().in("phone", new String[]{Preferences.getPhoneNumber()})
                .equalTo("isGroupBool", false).equalTo("isStoredInContacts", true).findAll().sort("distance");
    }

    /**
     * Statuses whose userId differs from the signed-in uid.
     */
    public RealmResults<Status> getMyStatuses() {
        return realm.where(Status.class).notEqualTo("userId", UserSession.getUid()).findAll();
    }

    /**
     * Removes one status from the user's group and deletes the row; the media file is deleted only
     * for other users' statuses with a local path.
     */
    public void removeStatus(String uid, String packetId) {
        Status status = getStatusById(packetId);
        UserStatuses userStatuses = getUserStatuses(uid);
        if (status == null || userStatuses == null)
            return;

        realm.beginTransaction();
        boolean isMine = uid.equals(UserSession.getUid());

        // The signed-in user's own status files are kept.
        if (!isMine && status.getLocalPath() != null)
            FileUtils.deleteFile(status.getLocalPath());

        // The status is unlinked from the list before its row is deleted.
        userStatuses.getStatuses().remove(status);
        status.deleteFromRealm();

        realm.commitTransaction();


    }

    /**
     * Looks the id up as a broadcast, not a group, and removes the user that
     * UserIndexFinder.findUser returns from its user list.
     */
    public void removeGroupMember(String groupId, String elementId) {

        Broadcast broadcast = findBroadcast(groupId);

        if (broadcast == null)
            return;

        RealmList<User> users = broadcast.getUsers();


        realm.beginTransaction();
        users.remove(UserIndexFinder.findUser(elementId, users));
        realm.commitTransaction();


    }

    /**
     * Returns the first user with this uid, or null; group and broadcast chats are looked up here
     * by their id too.
     */
    public User getUserByUid(String userId) {
        return realm.where(User.class).equalTo("uid", userId).findFirst();
    }

    public User getUserByPhone(String phone) {
        return realm.where(User.class).equalTo("phone", phone).findFirst();
    }

    /**
     * All Status rows with this statusId, as live results.
     */
    public RealmResults<Status> getStatusesById(String packetId) {
        return realm.where(Status.class).equalTo("statusId", packetId).findAll();
    }

    /**
     * Sets the seen flag on the stored status; unknown ids are ignored.
     */
    public void markStatusSeen(String packetId) {
        Status status = getStatusById(packetId);
        if (status == null)
            return;

        realm.beginTransaction();
        status.setSeen(true);
        realm.commitTransaction();


    }

    /**
     * Records that the seen count for this status has been sent; skipped when the status is
     * unknown.
     */
    public void markStatusSeenSent(String packetId) {
        Status status = getStatusById(packetId);
        if (status == null)
            return;

        realm.beginTransaction();
        status.setSeenCountSent(true);
        realm.commitTransaction();


    }

    /**
     * Writes only when the count changed, so an equal value opens no transaction.
     */
    public void setStatusSeenCount(String packetId, int seenCount) {
        Status status = getStatusById(packetId);
        if (status == null)
            return;

        // Example: a stored count of 4 and a new count of 4 return here with no write.
        if (seenCount == status.getSeenCount())
            return;

        realm.beginTransaction();
        status.setSeenCount(seenCount);
        realm.commitTransaction();
    }

    /**
     * Marks the stored group inactive, empties its admin ids and removes the signed-in user from
     * its members if listed, all in one transaction; nothing when the id has no user or no group.
     */
    public void clearGroup(String groupId) {
        User user = ChatRepository.getInstance().getUserByUid(groupId);

        if (user == null)
            return;

        if (user.getGroup() == null)
            return;


        Group2 group = user.getGroup();

        realm.beginTransaction();
        group.setActive(false);
        group.getAdminIds().clear();
        RealmList<User> users = group.getUsers();
        User currentUser = Preferences.getCurrentUser();
        // The contains check keeps remove from being attempted for a user who is not listed.
        if (users.contains(currentUser)) {
            users.remove(currentUser);
        }
        realm.commitTransaction();


    }

    /**
     * All stored GroupEventInfo rows.
     */
    public RealmResults<GroupEventInfo> getAllGroups() {
        return realm.where(GroupEventInfo.class).findAll();
    }

    public GroupEventInfo getGroupById(String groupId) {
        return realm.where(GroupEventInfo.class).equalTo("groupId", groupId).findFirst();
    }

    /**
     * Deletes every GroupEventInfo row for the group.
     */
    public void deleteGroupJobs(String groupId) {
        RealmResults<GroupEventInfo> groupJobs = realm.where(GroupEventInfo.class).equalTo("groupId", groupId).findAll();
        // With no matches no transaction is opened.
        if (!groupJobs.isEmpty()) {
            realm.beginTransaction();
            groupJobs.deleteAllFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * Returns the first RealmMessage row with this id, or null.
     */
    public RealmMessage getPendingItem(String packetId) {
        return realm.where(RealmMessage.class).equalTo("id", packetId).findFirst();
    }

    /**
     * Sets the flag on the first message with this id in any chat; absent or already flagged
     * messages cause no write.
     */
    public void markMessageFlag(String packetId) {
        Message message = getMessageByPacketId(packetId);

        if (message == null)
            return;

        // Returning early here avoids an empty write transaction.
        if (message.isFlagged())
            return;

        realm.beginTransaction();

        message.setFlagged(true);

        realm.commitTransaction();
    }

    /**
     * Performs the same flagging, limited to the given chat when chatId is not null.
     */
    public void markMessageFlagByPacketId(String packetId, String chatId) {
        Message message = getMessage(packetId, chatId);

        if (message == null)
            return;

        if (message.isFlagged())
            return;

        realm.beginTransaction();

        message.setFlagged(true);

        realm.commitTransaction();
    }

    /**
     * Sets the state to 3 on the chat's messages from other senders that are not type 9999 and not
     * already at status 3; nothing when the chat is not stored.
     */
    public void markMessagesAsSent(String chatId) {
        if (getChat(chatId) == null)
            return;

        RealmResults<Message> messages = realm.where(Message.class).equalTo(DbFields.CHAT_ID, chatId)
                .notEqualTo(DbFields.SENDER_ID, UserSession.getUid()).notEqualTo(DbFields.MESSAGE_TYPE, 9999)
                .notEqualTo(DbFields.STATUS, 3).findAll();

        // Each message is committed in its own transaction.
        for (Message message : messages) {
            realm.beginTransaction();
            message.setMessageStat(3);
            realm.commitTransaction();
        }
    }

    /**
     * Writes messageType into the message's state field, not its type.
     */
    public void setMessageType(String packetId, int messageType) {
        Message message = getMessageByPacketId(packetId);
        if (message == null)
            return;

        realm.beginTransaction();

        message.setMessageStat(messageType);

        realm.commitTransaction();
    }

    /**
     * Like setMessageType but matched in the given chat; a null chatId matches any chat.
     */
    public void setMessageTypeByPacketId(String packetId, String chatId, int messageType) {
        Message message = getMessage(packetId, chatId);
        if (message == null)
            return;
        realm.beginTransaction();

        message.setMessageStat(messageType);

        realm.commitTransaction();
    }

    /**
     * Messages in this chat of type 11 whose deleted flag is false.
     */
    public RealmResults<Message> getMessagesPendingDeletion(String threadMessageId) {

        return realm.where(Message.class).equalTo(DbFields.CHAT_ID, threadMessageId).equalTo(DbFields.MESSAGE_TYPE, 11)
                .equalTo(DbFields.IS_DELETED, false).findAll();
    }

    /**
     * Stores the attachment text on the message found by id and chat; missing messages are
     * skipped.
     */
    public void setMessageAttachment(String packetId, String chatId, String attachment) {
        Message message = getMessage(packetId, chatId);

        if (message == null)
            return;

        realm.beginTransaction();
        message.setAttachment(attachment);
        realm.commitTransaction();
    }

    /**
     * Reads only the first Contact row: true when one exists and its uid differs from the given
     * uid, false when none is stored.
     */
    public boolean isStillMember(String uid) {
        Contact contact = realm.where(Contact.class).findFirst();
        return contact != null && !contact.getUid().equals(uid);
    }

    /**
     * Every message whose state is 1.
     */
    public RealmResults<Message> getUnsentMessagesWithType() {
        return realm.where(Message.class).equalTo(DbFields.MESSAGE_STATE, 1).findAll();
    }

    /**
     * Deletes the Counter rows whose key equals the given value.
     */
    public void deleteAllPendingMessages(String threadMessageId) {
        realm.beginTransaction();
        realm.where(Counter.class).equalTo("key", threadMessageId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Deletes every message of the chat, and their local files when asked; with no messages no
     * transaction is opened.
     */
    public void deleteChatMessages(String chatId, boolean deleteFiles) {
        RealmResults<Message> messages = realm.where(Message.class).equalTo(DbFields.CHAT_ID, chatId).findAll();
        if (messages.isEmpty())
            return;

        realm.beginTransaction();
        // Files are removed while the rows still exist, because the paths cannot be read once the
        // rows are deleted.
        if (deleteFiles) {
            for (Message message : messages) {
                FileUtils.deleteFile(message.getLocalPath());
            }
        }
        messages.deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Deletes one message of the chat, its file when deleteFile is true and the message is not
     * saved, and moves the chat's last message back when this one was it.
     */
    public void deleteMessage(String threadMessageId, String packetId, boolean deleteFile) {
        Message message = getMessage(packetId, threadMessageId);

        if (message == null)
            return;


        // Saved messages keep their file even when deleteFile is true.
        if (deleteFile && !message.isSaved())
            FileUtils.deleteFile(message.getLocalPath());

        // The chat update runs before the transaction below because it opens transactions of its
        // own, and while the message still exists so it is counted in the chat's messages.
        Chat chat = getChat(threadMessageId);

        if (chat != null) {
            removeChatMessageIfLast(threadMessageId, message, chat);
        }


        realm.beginTransaction();
        message.deleteFromRealm();

        realm.commitTransaction();

    }

    /**
     * Acts only when the message being deleted is the chat's last message; the chat's messages are
     * sorted oldest first and still include that message.
     */
    private void removeChatMessageIfLast(String threadMessageId, Message message, Chat chat) {
        if (chat != null) {
            Message lastMessage = chat.getLastMessage();

            // Message ids are compared rather than objects, since the last message is a separate
            // link on the chat.
            if (lastMessage != null && lastMessage.getMessageId().equals(message.getMessageId())) {
                RealmResults<Message> messageRealmResults = realm.where(Message.class).equalTo(DbFields.CHAT_ID, threadMessageId).findAll().sort(DbFields.TIMESTAMP);
                int size = messageRealmResults.size();

                //if there is more than one message, set the previous message as the chat's last message
                if (size > 1) {
                    // Example: with five messages, the row at index 3 becomes the last message,
                    // counted in ascending timestamp order.
                    updateChatLastMessage(messageRealmResults.get(size - 2));
                } else {
                    // With a single message, the one being deleted, the chat's timestamp is set to
                    // that message's timestamp.
                    updateChatTimestamp(chat, messageRealmResults.last().getTimestamp());
                }


            }
        }
    }

    /**
     * Stores the invite link on the group row with this groupId; an unknown group is ignored.
     */
    public void setGroupLink(String groupId, String text) {
        Group2 group = realm.where(Group2.class).equalTo("groupId", groupId).findFirst();

        if (group == null)
            return;

        realm.beginTransaction();
        group.setCurrentGroupLink(text);
        realm.commitTransaction();


    }

    /**
     * Renames the group's user row only when the id has a stored user with a group.
     */
    public void updateGroupName(String groupId, String text) {
        User user = getUserByUid(groupId);
        if (user == null)
            return;

        if (user.getGroup() == null)
            return;

        realm.beginTransaction();


        if (!user.getUserName().equals(groupId)) {
            user.setUserName(text);
        }


        realm.commitTransaction();
    }


    /**
     * Sets a new name on the user with this uid; unknown uids are ignored.
     */
    public void updateUserName(String senderId, String newName) {
        User user = getUserByUid(senderId);
        if (user == null)
            return;


        realm.beginTransaction();


        user.setUserName(newName);


        realm.commitTransaction();
    }

    /**
     * Adds one user to the group's members unless already listed; the group is reached through the
     * user row whose uid is the group id.
     */
    public void addGroupMember(String groupId, User user) {
        User groupUser = ChatRepository.getInstance().getUserByUid(groupId);

        if (groupUser == null)
            return;

        if (groupUser.getGroup() == null)
            return;

        if (groupUser.getGroup().getUsers() == null)
            return;

        RealmList<User> users = groupUser.getGroup().getUsers();

        // The duplicate check runs before the transaction opens.
        if (users.contains(user))
            return;

        realm.beginTransaction();


        users.add(user);


        realm.commitTransaction();
    }

    /**
     * Appends all given users to the group's member list in one transaction with no membership
     * check.
     */
    public void addGroupMembers(String groupId, ArrayList<User> newUsers) {
        User groupUser = ChatRepository.getInstance().getUserByUid(groupId);

        if (groupUser == null)
            return;

        if (groupUser.getGroup() == null)
            return;

        if (groupUser.getGroup().getUsers() == null)
            return;

        List<User> users = groupUser.getGroup().getUsers();


        realm.beginTransaction();


        users.addAll(newUsers);


        realm.commitTransaction();
    }

    /**
     * Adds or removes uid in the group's admin ids; an uid is added only when absent.
     */
    public void setGroupAdmin(String groupId, String uid, boolean isAdmin) {
        User user = getUserByUid(groupId);
        if (user == null)
            return;

        if (user.getGroup() == null)
            return;

        realm.beginTransaction();
        RealmList<String> adminIds = user.getGroup().getAdminIds();
        // Removing an uid that is not listed leaves the list unchanged.
        if (!isAdmin)
            adminIds.remove(uid);
        else if (!adminIds.contains(uid))
            adminIds.add(uid);

        realm.commitTransaction();


    }

    /**
     * Sets the group's locked value, which setGroupRestricted feeds from the only-admins-can-post
     * switch; a missing user is skipped.
     */
    public void setUserGroupActive(String groupId, boolean isActive) {

        User user = getUserByUid(groupId);
        if (user != null) {
            // An unchanged value returns before any transaction is opened.
            if (user.getGroup().isLockedValue() == isActive)
                return;

            realm.beginTransaction();
            user.getGroup().setLockedValue(isActive);
            realm.commitTransaction();
        }
    }


    /**
     * For every row with this message id: a downloading value of 2 also sets state 1, then the
     * download state and local path are stored, all in one transaction.
     */
    public void setMessagesPathAndType(String message, int downloading, String localPath) {
        realm.beginTransaction();
        for (Message x : getMessagesById(message)) {
            if (downloading == 2)
                x.setMessageStat(1);
            x.setDownloadUploadStat(downloading);
            x.setLocalPath(localPath);
        }

        realm.commitTransaction();
    }

    /**
     * Status groups of other users whose last status falls between
     * TimeFormatter.timeBefore24Hours() and Long.MAX_VALUE and that hold statuses; groups not all
     * seen come first (false sorts before true), then newest first.
     */
    public RealmResults<UserStatuses> getStatusesOrdered() {
        return realm.where(UserStatuses.class).not().in("userId", new String[]{UserSession.getUid()})
                .between("lastStatusTimestamp", TimeFormatter.timeBefore24Hours(), Long.MAX_VALUE).isNotEmpty("statuses").findAll()
                .sort("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    /**
     * The same window but capped at the current time and filtered by a case-insensitive match on
     * the user's name; unlike getStatusesOrdered it does not require a non-empty statuses list.
     */
    public RealmResults<UserStatuses> searchStatuses(String query) {
        return realm.where(UserStatuses.class).not().in("userId", new String[]{UserSession.getUid()})
                .between("lastStatusTimestamp", TimeFormatter.timeBefore24Hours(), new Date().getTime())
                .contains("user.userName", query, Case.INSENSITIVE).findAll()
                .sort("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    /**
     * A null call is ignored; otherwise its row is deleted in its own transaction.
     */
    public void deleteCall(FireCall call) {
        if (call == null)
            return;

        realm.beginTransaction();
        call.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * Chats with a non-zero unread count that are not muted, oldest last message first.
     */
    public List<Chat> getMutedChats() {
        return realm.where(Chat.class).notEqualTo("unReadCount", 0).notEqualTo("isMuted", true).findAll().sort(DbFields.LAST_MESSAGE_TIMESTAMP, Sort.ASCENDING);
    }

    /**
     * Newest chat first by last-message timestamp; the query is run once for the log and again for
     * the result.
     */
    public RealmResults<Chat> getAllChats() {
        Log.e("123456 Chat", "getAllChats: " + realm.where(Chat.class).findAll().sort(DbFields.LAST_MESSAGE_TIMESTAMP, Sort.DESCENDING));
        return realm.where(Chat.class).findAll().sort(DbFields.LAST_MESSAGE_TIMESTAMP, Sort.DESCENDING);
    }

    /**
     * Deletes the first chat row with this id and every message of the chat in one transaction.
     */
    public void deleteChat(String chatId) {
        realm.beginTransaction();
        realm.where(Chat.class).equalTo(DbFields.CHAT_ID, chatId).findAll().deleteFirstFromRealm();
        getMessagesSorted(chatId).deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Calls whose user's name contains the query, ignoring case, newest first.
     */
    public RealmResults<FireCall> searchCalls(String query) {
        return realm.where(FireCall.class).contains("user.userName", query, Case.INSENSITIVE).findAll().sort(DbFields.TIMESTAMP, Sort.DESCENDING);
    }

    /**
     * Chats whose user's name contains the query, ignoring case, in stored order.
     */
    public RealmResults<Chat> searchChats(String query) {
        return realm.where(Chat.class).contains("user.userName", query, Case.INSENSITIVE).findAll();
    }

    /**
     * Messages of the chat whose content contains the query, ignoring case, and whose type is 1 or
     * 3.
     */
    public RealmResults<Message> searchMessages(String chatId, String query) {
        return realm.where(Message.class).equalTo(DbFields.CHAT_ID, chatId).contains(DbFields.CONTENT, query, Case.INSENSITIVE).equalTo(DbFields.MESSAGE_TYPE, 1).or()
                .equalTo(DbFields.CHAT_ID, chatId).contains(DbFields.CONTENT, query, Case.INSENSITIVE).equalTo(DbFields.MESSAGE_TYPE, 3).findAll();
    }

    /**
     * For groups search, each or() starts another alternative: name matches on active groups, name
     * matches on single users, phone matches on active groups, and phone matches on single users
     * other than the signed-in number.
     */
    public RealmResults<User> searchUsers(String query, boolean isGroup) {

        if (isGroup) {
            return realm.where(User.class).contains("userName", query, Case.INSENSITIVE).equalTo("group.active", true).equalTo("isGroupBool", true).or()
                    .contains("userName", query, Case.INSENSITIVE).equalTo("isGroupBool", false).or()
                    .contains("phone", query).equalTo("isGroupBool", true).equalTo("group.active", true).or()
                    .contains("phone", query).equalTo("isGroupBool", false).not().in("phone", new String[]{Preferences.getPhoneNumber()}).findAll();

        } else {
            // Without groups, only single users stored in contacts whose name or phone matches;
            // the phone test is case sensitive.
            return realm.where(User.class).equalTo("isStoredInContacts", true).equalTo("isGroupBool", false).contains("userName", query, Case.INSENSITIVE).or()
                    .equalTo("isStoredInContacts", true).equalTo("isGroupBool", false).contains("phone", query).not().in("phone", new String[]{Preferences.getPhoneNumber()}).findAll();

        }
    }


    /**
     * Runs the same two searches as searchUsers, over ContactUser rows.
     */
    public RealmResults<ContactUser> searchContacts(String query, boolean isGroup) {
        if (isGroup) {
            return realm.where(ContactUser.class).contains("userName", query, Case.INSENSITIVE).equalTo("group.active", true).equalTo("isGroupBool", true).or()
                    .contains("userName", query, Case.INSENSITIVE).equalTo("isGroupBool", false).or()
                    .contains("phone", query).equalTo("isGroupBool", true).equalTo("group.active", true).or()
                    .contains("phone", query).equalTo("isGroupBool", false).not().in("phone", new String[]{Preferences.getPhoneNumber()}).findAll();

        } else {
            return realm.where(ContactUser.class).equalTo("isStoredInContacts", true).equalTo("isGroupBool", false).contains("userName", query, Case.INSENSITIVE).or()
                    .equalTo("isStoredInContacts", true).equalTo("isGroupBool", false).contains("phone", query).not().in("phone", new String[]{Preferences.getPhoneNumber()}).findAll();

        }
    }

    /**
     * Active groups and all single users except the signed-in number, sorted by name descending.
     */
    public RealmResults<User> getActiveGroupUsers() {


        return realm.where(User.class).equalTo("isGroupBool", true).equalTo("group.active", true).or()
                .equalTo("isGroupBool", false).not().in("phone", new String[]{Preferences.getPhoneNumber()}).findAll().sort("userName", Sort.DESCENDING);


    }

    /**
     * ContactUser rows for single users stored in contacts, excluding the signed-in number, sorted
     * by name ascending.
     */
    public RealmResults<ContactUser> getContacts() {
        return realm.where(ContactUser.class).not().in("phone", new String[]{Preferences.getPhoneNumber()}).equalTo("isGroupBool", false).equalTo("isStoredInContacts", true).findAll().sort("userName");
    }

    /**
     * Creates a chat with no messages for this user when none exists, so a new conversation can
     * open before anything is sent; an existing chat is left alone.
     */
    public void saveEmptyChat(User user) {

        String chatId = user.getUid();

        Log.e("123456 Chat", "saveEmptyChat: " + user.getUid());
        if (!chatExists(chatId)) {
            Chat chat = new Chat();
            chat.setChatId(chatId);
            chat.setUser(user);
            // The current time as last-message timestamp puts the new chat at the top of
            // getAllChats.
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));
            chat.setNotificationId(nextNotificationId());
            saveObject(chat);


        }
    }

    /**
     * Sets the mute flag; an unknown chat is ignored.
     */
    public void setChatMuted(String chatId, boolean mute) {
        Chat chat = getChat(chatId);

        if (chat != null) {
            realm.beginTransaction();
            chat.setMuted(mute);
            realm.commitTransaction();
        }
    }

    /**
     * Resets the unread count and empties the chat's message list in one transaction; when read
     * receipts are on, each listed message is first marked seen.
     */
    public void clearChatMessages(String chatId) {
        Chat chat = getChat(chatId);
        if (chat != null) {

            RealmList<Message> messages = chat.getMessages();
            realm.beginTransaction();
            chat.setUnReadCount(0);


            // Marking seen has to happen before the clear below, which removes the list entries
            // the loop walks.
            if (ReadReceiptUtils.isEnabled())
                for (Message message : messages) {
                    message.setSeen(true);

                }

            // Clearing a managed RealmList removes only the links; the Message rows remain stored.
            messages.clear();

            realm.commitTransaction();

        }
    }

    /**
     * Messages of the chat with type 2 or 5 in any state, or type 4 or 6 with state 2, oldest
     * first.
     */
    public List<Message> getStarredMessages(String threadMessageId) {

        return realm.where(Message.class).equalTo(DbFields.CHAT_ID, threadMessageId).equalTo(DbFields.MESSAGE_TYPE, 2).or()
                .equalTo(DbFields.CHAT_ID, threadMessageId).equalTo(DbFields.MESSAGE_TYPE, 4).equalTo(DbFields.MESSAGE_STATE, 2).or()
                .equalTo(DbFields.CHAT_ID, threadMessageId).equalTo(DbFields.MESSAGE_TYPE, 5).or()
                .equalTo(DbFields.CHAT_ID, threadMessageId).equalTo(DbFields.MESSAGE_TYPE, 6).equalTo(DbFields.MESSAGE_STATE, 2).findAll().sort(DbFields.TIMESTAMP);

    }

    /**
     * Stores the call id, phone and group flag as a Setting row, replacing one with the same key.
     */
    public void saveCall(String callId, String phone, boolean isGroup) {
        Setting setting = new Setting(callId, phone, isGroup);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(setting);
        realm.commitTransaction();
    }

    /**
     * One above the largest notificationId over all chats, or 1 when there are none. Example: a
     * maximum of 41 gives 42.
     */
    public int nextNotificationId() {
        Number number = realm.where(Chat.class).max("notificationId");
        return number == null ? 1 : number.intValue() + 1;
    }


    /**
     * When no message has this id, only a Label with the id is saved and nothing else changes.
     * Otherwise all matches are handled in one transaction. Undeletable types are skipped, a local
     * file is deleted and its path cleared, and the type becomes 30 for a sent message and 31 for
     * a received one.
     */
    public void markMessagesDeleted(String threadMessageId) {
        // Rows are matched on the message id field, so copies of one message in several chats are
        // all handled.
        RealmResults<Message> messageRealmResults = getMessagesById(threadMessageId);

        if (messageRealmResults.isEmpty()) {
            saveStatusItem(threadMessageId);
        } else {
            realm.beginTransaction();

            for (Message message : messageRealmResults) {


                // Undeletable types keep their type, file and place in the chat.
                if (MessageTypes.isUndeletable(message.getType())) {
                    continue;
                }


                // The path is cleared after the file is deleted so later code does not point at a
                // missing file.
                if (message.hasLocalFile()) {
                    FileUtils.deleteFile(message.getLocalPath());
                    message.setLocalPath(null);
                }

                //set message type to Deleted Message
                int messageType = MessageTypes.isSentType(message.getType()) ? 30 : 31;
                message.setType(messageType);

                // The chat is looked up per message because each copy can belong to a different
                // chat.
                Chat chat = getChat(message.getChatId());

                if (chat != null) {
                    //remove message from the chat's messages list
                    chat.getMessages().remove(message);

                    //update unread count in chat
                    int unreadCount = chat.getUnReadCountValue();

                    // The count never drops below zero. Example: unread 1 and two matching
                    // messages in the chat give 0 after the first and stay 0 after the second.
                    if (unreadCount > 0) {
                        unreadCount--;

                        chat.setUnReadCount(unreadCount);
                    }

                }

            }

            // The Label removal runs after the commit because deleteStatusById opens its own
            // transaction.
            realm.commitTransaction();

            //delete status
            deleteStatusById(threadMessageId);


        }
    }

    /**
     * Finds the session by job id and voice flag and returns its idValue, or an empty string when
     * none matches.
     */
    public String getVoiceMessagePath(int jobId, boolean isVoiceMessage) {
        Session session = realm.where(Session.class).equalTo("jobId", jobId).equalTo("isVoiceMessage", isVoiceMessage).findFirst();

        if (session != null)
            return session.idValue();

        return "";


    }

    /**
     * Deletes the session whose id equals the local path and whose voice flag matches; no match
     * means no transaction.
     */
    public void deleteVoiceMessage(String localPath, boolean isVoiceMessage) {
        Session session = realm.where(Session.class).equalTo("id", localPath).equalTo("isVoiceMessage", isVoiceMessage).findFirst();

        if (session != null) {
            realm.beginTransaction();

            session.deleteFromRealm();
            realm.commitTransaction();
        }


    }

    /**
     * Returns the session's codeValue, or -1 when no session matches the path and flag.
     */
    public int getVoiceMessageJobId(String localPath, boolean isVoiceMessage) {
        Session session = realm.where(Session.class).equalTo("id", localPath).equalTo("isVoiceMessage", isVoiceMessage).findFirst();

        return session != null ? session.codeValue() : -1;


    }

    /**
     * One above the largest jobId over all sessions, or 1 when none exist.
     */
    public int nextJobId() {
        Number number = realm.where(Session.class).max("jobId");
        return number == null ? 1 : number.intValue() + 1;
    }

    /**
     * Applies a group's info and members snapshots to the stored group in one transaction and
     * returns the ids of added members who are not stored locally, so the caller can fetch them;
     * returns null when the group's user row is missing.
     */
    public List<String> updateGroupFromSnapshot(String uid, DataSnapshot dataSnapshot, DataSnapshot membersSnapshot) {
        User user = getUserByUid(uid);

        if (user == null) return null;

        Group2 group = user.getGroup();

        Boolean isLocked = dataSnapshot.child("onlyAdminsCanPost").getValue(Boolean.class);
        String userName = dataSnapshot.child("name").getValue(String.class);
        String userImg = dataSnapshot.child("thumbImg").getValue(String.class);

        RealmList<User> usersList = group.getUsers();
        RealmList<String> adminList = group.getAdminIds();

        // deleteNumberList is the returned list of unknown added members; newUsersList collects
        // every member key in the snapshot; oldUsers keeps the member uids from before the update.
        List<String> deleteNumberList = new ArrayList<>();
        List<String> newUsersList = new ArrayList<>();
        List<String> oldUsers = new ArrayList<>();

        // Old member ids are collected before any change so the comparison below sees the stored
        // membership.
        for (User oldUser : group.getUsers()) {
            oldUsers.add(oldUser.getUid());
        }


        // The lock flag, name and thumbnail are written only when they differ from the stored
        // values.
        realm.beginTransaction();

        if (group.isLockedValue() != isLocked) {
            group.setLockedValue(isLocked);
        }

        if (!user.getUserName().equals(userName)) {
            user.setUserName(userName);
        }


        if (user.getThumbImg() == null || !user.getThumbImg().equals(userImg)) {
            user.setThumbImg(userImg);
        }


        // Each child's key is a member uid and its Boolean value says whether that member is an
        // admin; admin ids are added or removed to match.
        for (DataSnapshot member : membersSnapshot.getChildren()) {
            String memberKey = member.getKey();
            Boolean isAdmin = member.getValue(Boolean.class);

            newUsersList.add(memberKey);

            // An existing admin flagged false is dropped, a member flagged true is added once.
            if (isAdmin) {
                //add new admin
                if (!adminList.contains(memberKey))
                    adminList.add(memberKey);

            } else {
                if (adminList.contains(memberKey))
                    adminList.remove(memberKey);
            }
        }


        //get the difference between old users and new users
        List<String> userListDifference = UserIndexFinder.symmetricDifference(oldUsers, newUsersList);

        // Each id in the list UserIndexFinder.symmetricDifference returns counts as added when it
        // appears in the new member keys, and as removed otherwise.
        for (String newUserId : userListDifference) {
            //if the new members list contains this user, this user was added
            if (newUsersList.contains(newUserId)) {

                // Only stored users can be linked; an unknown id goes to the returned list and is
                // not added now.
                User existingUser = getUserByUid(newUserId);
                if (existingUser != null) {


                    usersList.add(existingUser);

                    Boolean isAdmin = membersSnapshot.child(newUserId).getValue(Boolean.class);

                    if (isAdmin && !adminList.contains(newUserId)) {
                        adminList.add(newUserId);
                    }
                } else {
                    //user isn't in database
                    deleteNumberList.add(newUserId);
                }

                // If the signed-in user was added, the group becomes active and a GroupActiveEvent
                // with true is posted, before the transaction commits.
                if (newUserId.equals(UserSession.getUid())) {
                    group.setActive(true);
                    EventBus.getDefault().post(new GroupActiveEvent(uid, true));

                }

            } else {
                //user removed
                User existingUser = UserIndexFinder.findUser(newUserId, usersList);
                // A removed member who is not in the stored list causes no change.
                if (existingUser != null) {
                    usersList.remove(existingUser);


                    if (newUserId.equals(UserSession.getUid())) {
                        //current user was removed from group
                        group.setActive(false);
                        EventBus.getDefault().post(new GroupActiveEvent(uid, false));
                    }

                }
            }

        }


        realm.commitTransaction();

        // Example: old members a and b, snapshot members b and c, with c not stored locally: a is
        // unlinked and the list returned holds c.
        return deleteNumberList;
    }

    /**
     * Returns the first broadcast with this id, or null.
     */
    private Broadcast findBroadcast(String broadcastId) {
        return realm.where(Broadcast.class).equalTo("broadcastId", broadcastId).findFirst();
    }

    /**
     * True when at least one chat with unread messages is not muted; the same filter as
     * getMutedChats.
     */
    public boolean hasMutedUnread() {
        return realm.where(Chat.class).notEqualTo("unReadCount", 0).notEqualTo("isMuted", true).count() > 0;
    }

    /**
     * Sets the blocked flag on the user and upserts it; a null user is ignored.
     */
    public void setUserBlocked(User user, boolean isBlocked) {

        if (user == null)
            return;

        realm.beginTransaction();
        user.setBlocked(isBlocked);
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();


    }

    /**
     * The viewers of a status, newest view first; the result is a live sorted view of the given
     * list.
     */
    public RealmResults<StatusSeenBy> getSeenByByTime(RealmList<StatusSeenBy> seenBy) {
        return seenBy.sort("seenAt", Sort.DESCENDING);
    }

    /**
     * Appends the user to the broadcast's list without a membership check; nothing when the
     * broadcast or its list is missing.
     */
    public void addUserToBroadcast(String broadcastId, User newUser) {

        Broadcast broadcast = findBroadcast(broadcastId);
        if (broadcast == null)
            return;

        RealmList<User> users = broadcast.getUsers();
        if (users == null)
            return;


        realm.beginTransaction();


        users.add(newUser);


        realm.commitTransaction();


    }

    /**
     * Removes every stored status of other users that the given id list no longer holds, one
     * removeStatus call and transaction each, files included.
     */
    public void deleteRemovedStatuses(List<String> statusIds) {
        for (Status status : getMyStatuses()) {

            //if this status is not in the given list, delete it locally
            if (!statusIds.contains(status.getStatusId())) {
                removeStatus(status.getUserId(), status.getStatusId());

            }
        }
    }

    /**
     * Looks up the user, its chat, a broadcast with the same id and the chat's messages first,
     * then deletes whichever exist in one transaction.
     */
    public void deleteUserData(String uid) {


        User user = realm.where(User.class).equalTo("uid", uid).findFirst();
        Chat chat = realm.where(Chat.class).equalTo(DbFields.CHAT_ID, uid).findFirst();
        Broadcast broadcast = findBroadcast(uid);
        RealmResults<Message> messages = getMessagesSorted(uid);

        // Deleting the messages works even when the chat row is absent, since they are matched by
        // chat id.
        realm.beginTransaction();
        if (chat != null) chat.deleteFromRealm();
        if (broadcast != null) broadcast.deleteFromRealm();
        messages.deleteAllFromRealm();
        if (user != null) user.deleteFromRealm();
        realm.commitTransaction();

    }

    /**
     * Removes the user from the group's members and, if listed, from its admin ids in one
     * transaction; an unknown member is ignored.
     */
    public void removeGroupMemberFrom(String groupId, String key) {
        User group = getUserByUid(groupId);
        User userToRemove = getUserByUid(key);

        if (group.getGroup() == null)
            return;

        if (userToRemove == null)
            return;

        RealmList<User> members = group.getGroup().getUsers();
        RealmList<String> adminIds = group.getGroup().getAdminIds();

        // Both lists are read before the transaction and changed inside it.
        realm.beginTransaction();
        members.remove(userToRemove);

        if (adminIds.contains(key))
            adminIds.remove(key);

        realm.commitTransaction();

    }

    /**
     * Total unread messages over chats that are not muted. Example: two such chats with 3 and 5
     * unread give 8.
     */
    public long getUnreadMutedSum() {
        return realm.where(Chat.class).notEqualTo("unReadCount", 0).notEqualTo("isMuted", true).sum("unReadCount").longValue();

    }

    /**
     * Number of chats that are not muted and have unread messages; in the same example, 2.
     */
    public long getUnreadMutedCount() {
        return realm.where(Chat.class).notEqualTo("unReadCount", 0).notEqualTo("isMuted", true).count();

    }

    /**
     * The user's monetize list row, or null when none was created.
     */
    public UserMonetize findUserMonetize(String userId) {
        return realm.where(UserMonetize.class).equalTo("userId", userId).findFirst();
    }

    /**
     * Adds the monetize item to the user's list, creating the list on first use. An item already
     * listed (same monetizeId) is replaced by the stored copy, not added again.
     */
    public void setMonetize(String userId, Monetize monetize) {
        UserMonetize userMonetize = findUserMonetize(userId);
        realm.beginTransaction();
        if (userMonetize == null)
            userMonetize = realm.copyToRealmOrUpdate(new UserMonetize(userId, new RealmList<>()));
        Monetize stored = realm.copyToRealmOrUpdate(monetize);
        if (!userMonetize.getMonetizes().contains(stored))
            userMonetize.getMonetizes().add(stored);
        realm.commitTransaction();
    }

    /** Empties the user's monetize list, which a nearby sync then fills again from the server's user. */
    public void clearMonetize(String userId) {
        // A user without a row is ignored; the items themselves stay stored, only the links are
        // cleared.
        UserMonetize userMonetize = findUserMonetize(userId);
        if (userMonetize == null)
            return;
        realm.beginTransaction();
        userMonetize.getMonetizes().clear();
        realm.commitTransaction();
    }

    /**
     * The messages still waiting to be sent (as getUnsentMessages), oldest first, so that
     * rescheduled sends keep their order.
     */
    public RealmResults<Message> getMessagesSortedByTime() {
        return getUnsentMessages().sort(DbFields.TIMESTAMP);
    }

    /**
     * All stored RealmMediaEntry rows.
     */
    public RealmResults<RealmMediaEntry> getAllMoments() {
        return realm.where(RealmMediaEntry.class).findAll();
    }

    /**
     * All stored RealmAttachment rows.
     */
    public RealmResults<RealmAttachment> getAllReplies() {
        return realm.where(RealmAttachment.class).findAll();
    }

    /**
     * Records a scheduled job as the Session row that getVoiceMessageJobId, getVoiceMessagePath and
     * deleteVoiceMessage look up: the flag's id, its version as the job id, its enabled switch as
     * the voice-message flag.
     */
    public void saveVoiceJob(IdentifiedFlag flag) {
        saveJob(new Session(flag.getId(), flag.getVersion(), flag.isEnabled()));
    }

    /** Stores an admin's approval (true) or rejection (false) of a group message. */
    public void markMessageForward(Message message, boolean approved) {
        if (message == null)
            return;

        realm.beginTransaction();
        message.setApproved(approved);
        realm.commitTransaction();
    }

    /**
     * Sets the friend flag on a stored user; unknown uids are ignored.
     */
    public void markFriend(String uid) {
        User user = getUserByUid(uid);
        if (user == null)
            return;

        realm.beginTransaction();
        user.setFriend(true);
        realm.commitTransaction();
    }

    /**
     * Before a contact sync: no user counts as stored in the phone's contacts until the sync marks
     * it again.
     */
    public void resetContactFlags() {
        // Only users currently flagged are fetched, so users already false are not touched.
        RealmResults<User> users = realm.where(User.class).equalTo("isStoredInContacts", true).findAll();
        realm.beginTransaction();
        // The results are copied first because they are filtered on the very flag being cleared,
        // which keeps the set of users fixed while the loop changes them.
        for (User user : new ArrayList<>(users))
            user.setStoredInContacts(false);
        realm.commitTransaction();
    }

    /**
     * updateUser with the fetched user's own name and contact flag, then its presence and the
     * discover flag, on the stored user.
     */
    public void copyUserFields(User user, User storedUser, boolean discover) {
        updateUser(user, storedUser, user.getUserName(), user.isStoredInContacts());
        // The second transaction opens only after updateUser has committed its own, since Realm
        // does not allow nested transactions.
        realm.beginTransaction();
        storedUser.setPresence(user.getPresence());
        storedUser.setDiscover(discover);
        realm.commitTransaction();
    }

    /**
     * updateUser, then the flags and values a contact sync keeps on the stored user: whether it is a
     * contact, its presence, its status code and time stamp, and the discover flag.
     */
    public void updateUserProfile(User user, User storedUser, String userName, boolean isStoredInContacts, boolean isContact, int statusCode, String timeStamp, boolean discover) {
        updateUser(user, storedUser, userName, isStoredInContacts);
        // updateUser has already committed, so this separate transaction sets the sync fields on
        // the stored user.
        realm.beginTransaction();
        storedUser.setContact(isContact);
        storedUser.setPresence(user.getPresence());
        storedUser.setStatusCode(statusCode);
        storedUser.setTimeStamp(timeStamp);
        storedUser.setDiscover(discover);
        realm.commitTransaction();
    }

    /** The same update for users found by the nearby sync. */
    public void updateUserProfileNear(User user, User storedUser, String userName, boolean isStoredInContacts, boolean isContact, int statusCode, String timeStamp, boolean discover) {
        // Delegates to updateUserProfile without any change.
        updateUserProfile(user, storedUser, userName, isStoredInContacts, isContact, statusCode, timeStamp, discover);
    }

    /** Stores text (a downloaded thumbnail's encoding) as this message's content. */
    public void setMessageText(String packetId, String chatId, String text) {
        Message message = getMessage(packetId, chatId);
        if (message == null)
            return;

        realm.beginTransaction();
        message.setContent(text);
        realm.commitTransaction();
    }

    /** Stores the saved file's name (a MediaStore URI) on every message with this id. */
    public void updateMessagesStatus(String messageId, String fileName) {
        RealmResults<Message> messages = getMessagesById(messageId);
        realm.beginTransaction();
        for (Message message : messages)
            message.setFileName(fileName);
        realm.commitTransaction();
    }

    /** Users found by discovery, nearest first. */
    public RealmResults<User> getDiscoverUsers() {
        return realm.where(User.class).equalTo("isDiscover", true).equalTo("isGroupBool", false)
                .not().in("phone", new String[]{Preferences.getPhoneNumber()}).findAll().sort("distance");
    }

    /** Discovered users that have moments, nearest first. */
    public RealmResults<User> getDiscoverableUsers() {
        return realm.where(User.class).equalTo("isDiscover", true).equalTo("isGroupBool", false).notEqualTo("momentCount", 0)
                .not().in("phone", new String[]{Preferences.getPhoneNumber()}).findAll().sort("distance");
    }

    /** Users the last business-contact sync returned (isStoredInContacts; not contacts), newest sync first. */
    public RealmResults<User> getNearbyTimeUsers() {
        return realm.where(User.class).equalTo("isContact", false).equalTo("isStoredInContacts", true).equalTo("isGroupBool", false)
                .not().in("phone", new String[]{Preferences.getPhoneNumber()}).findAll().sort("timeStamp", Sort.DESCENDING);
    }

    /** Every single user (no groups or broadcasts) except the current one. */
    public RealmResults<User> getAllUsers() {
        return realm.where(User.class).equalTo("isGroupBool", false).equalTo("isBroadcastBool", false)
                .not().in("phone", new String[]{Preferences.getPhoneNumber()}).findAll();
    }

    /**
     * Stores a message again after the chat screen changed it (its categories or media paths),
     * replacing the stored row; uid is the chat's (ChatActivity calls it under three names).
     */
    public void appendMediaPaths(Message message, String uid) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(message);
        realm.commitTransaction();
    }

    /**
     * saveMessageCategories and saveMessage both upsert the message through appendMediaPaths.
     */
    public void saveMessageCategories(Message message, String uid) {
        appendMediaPaths(message, uid);
    }

    public void saveMessage(Message message, String uid) {
        appendMediaPaths(message, uid);
    }

    /** ChatActivity's name for saveMessageAndUserChat. */
    public void saveMessageWithUser(Message message, User user) {
        saveMessageAndUserChat(message, user);
    }

    /** ChatActivity's names for getUserByUid and getChat. */
    public User findUser(String uid) {
        return getUserByUid(uid);
    }

    public Chat findChat(String chatId) {
        return getChat(chatId);
    }

    /** ChatActivity's names for getUserByUid, getContactByUid, getMessagesSorted and setUserBlocked. */
    public User getUser(String uid) {
        return getUserByUid(uid);
    }

    public ContactUser getContactUser(String uid) {
        return getContactByUid(uid);
    }

    public RealmResults<Message> getChatMessages(String chatId) {
        return getMessagesSorted(chatId);
    }

    public void setBlocked(User user, Boolean isBlocked) {
        setUserBlocked(user, isBlocked);
    }

    /** ChatActivity's names for deleteChatMessages, getStatusById and getMessagesFromUser. */
    public void deleteMessagesByChat(String chatId, boolean deleteFiles) {
        deleteChatMessages(chatId, deleteFiles);
    }

    public Status findStatus(String statusId) {
        return getStatusById(statusId);
    }

    public RealmResults<Message> getMessagesByChatAndType(String chatId, String uid) {
        return getMessagesFromUser(chatId, uid);
    }

    /** ChatActivity's names for setMessagesType and setMessagesStatus (keyed by message id). */
    public void updateMessagesType(String messageId, int state) {
        setMessagesType(messageId, state);
    }

    public void setMessagesState(String messageId, int state) {
        setMessagesStatus(messageId, state);
    }

    /** The signed-in user left the group: it stays stored, inactive and without them. */
    public void leaveGroup(String groupId) {
        clearGroup(groupId);
    }

    /** The group's only-admins-can-post switch (groups/<id>/info/onlyAdminsCanPost), kept as ChatActivity names it. */
    public void setGroupRestricted(String groupId, Boolean restricted) {
        // A null value counts as false, since only Boolean.TRUE passes the equals test.
        setUserGroupActive(groupId, Boolean.TRUE.equals(restricted));
    }

    /** Edits the stored group of the chat with this id in one transaction; nothing when it is not a group. */
    private void editGroup(String groupId, GroupEdit edit) {
        User user = getUserByUid(groupId);
        if (user == null || user.getGroup() == null)
            return;
        // The edit runs inside the transaction, so it may change the managed group directly but
        // must not open another transaction.
        realm.beginTransaction();
        edit.apply(user.getGroup());
        realm.commitTransaction();
    }

    /**
     * The callback editGroup runs on the managed group while the write transaction is open.
     */
    private interface GroupEdit {
        void apply(Group2 group);
    }

    /** The group's pay-per-post switch (info/payPostEnable). */
    public void setGroupFlagB(String groupId, Boolean payPostEnabled) {
        editGroup(groupId, group -> group.setPayPostEnabled(Boolean.TRUE.equals(payPostEnabled)));
    }

    /** Whether the group's posts carry categories (info/isPostCategoryEnable). */
    public void setPostCategoryEnabled(String groupId, boolean enabled) {
        editGroup(groupId, group -> group.setPostCategoryEnable(enabled));
    }

    /** The group's price of a post (info/postRate). */
    public void setGroupDescription(String groupId, String postRate) {
        editGroup(groupId, group -> group.setPostRate(postRate));
    }

    /** The UPI id that a group's paid posts are paid to (info/adminUpiId). */
    public void updateUpi(String groupId, String adminUpiId) {
        editGroup(groupId, group -> group.setAdminUpiId(adminUpiId));
    }

    /** One of the signed-in user's own post categories in the group (groups/<id>/userCategory/<uid>). */
    public void addGroupAdmin(String groupId, String category) {
        // A category already listed is not added again.
        editGroup(groupId, group -> {
            if (!group.getUserCategories().contains(category))
                group.getUserCategories().add(category);
        });
    }

    /**
     * Removing a category that is not listed leaves the list unchanged.
     */
    public void removeGroupAdmin(String groupId, String category) {
        editGroup(groupId, group -> group.getUserCategories().remove(category));
    }

    /** The group's post categories (groups/<id>/category): the whole list, or one more. */
    public void addGroupUsers(String groupId, List<String> categories) {
        // Appends all given names, with no check for names already listed.
        editGroup(groupId, group -> group.getPostCategoryNames().addAll(categories));
    }

    public void addGroupUser(String groupId, String category) {
        editGroup(groupId, group -> group.getPostCategoryNames().add(category));
    }

    /** ChatActivity's names: a sent message's state from its receipt, the voice-seen flag, the chat's reads. */
    public void updateMessageStatus(String messageId, String chatId, int state) {
        setMessageTypeByPacketId(messageId, chatId, state);
    }

    public void markMessageRead(String messageId, String chatId) {
        markMessageFlagByPacketId(messageId, chatId);
    }

    /**
     * Forwards to markMessagesAsSent, which sets state 3 on the chat's messages from other
     * senders.
     */
    public void markMessagesRead(String chatId) {
        markMessagesAsSent(chatId);
    }

    /** The chat's voice messages, whose seen flag ChatActivity listens for. */
    public RealmResults<Message> getPendingMessages(String chatId) {
        return getMessagesPendingDeletion(chatId);
    }

    /** The chat's messages in time order (ChatActivity's live list, and the AI reply's context). */
    public RealmResults<Message> getMessagesWithType(String chatId) {
        return getMessagesSorted(chatId);
    }

    public RealmResults<Message> getMessagesByType(String chatId) {
        return getMessagesSorted(chatId);
    }
}
