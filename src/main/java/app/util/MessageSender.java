/*
 * Creates outgoing chat messages and saves them locally through RealmRepository. MessageBuilder
 * collects a recipient user, a type code and the inputs that type needs. build() then fills the
 * shared header fields (sender, recipient, timestamp, status, group approval and pay flags),
 * handles the type's file or payload, attaches a sender key and saves the message. buildAll() does
 * the same for a batch of contact messages made by buildForwardMessages, and forwardMessage
 * readdresses a copy of an existing message in the same way. Broadcast targets get one saved copy
 * per member in addition to the broadcast-level message itself.
 */
package app.util;

import app.chat.support.ChatRepository;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmContact;
import com.devlomi.fireapp.model.realms.RealmLocation;
import com.devlomi.fireapp.model.realms.RealmMessageReply;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.Place;
import com.devlomi.fireapp.utils.MyApp;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.contacts.SelectedContact;
import app.files.FileNameResolver;
import app.files.UriFileCopier;
import app.groups.ContactGroup;
import app.keys.SenderKeyGenerator;
import app.message.MessageTypes;
import app.sections.ContactSection;
import app.status.UserSession;

public class MessageSender {

    /**
     * Turns each selected contact into a type 16 contact-card message addressed to the given user
     * or group. The messages are returned unsaved and without a sender key; buildAll adds the key
     * and saves them. An empty list yields an empty list.
     */
    private static List<Message> buildForwardMessages(List<SelectedContact> list, User user) {
        List<Message> messagesList = new ArrayList<>();
        String contactUid = user.getUid();

            for (SelectedContact selectedContact : list) {
                // Every SelectedContact passed in must be a ContactSection, or this cast throws
                // ClassCastException.
                ContactGroup contactSection = (ContactSection) selectedContact;

                //generate message id
                String messageId = DatabaseRefs.userMessages.push().getKey();
                final Message message = new Message();
                // The sender is the session user, while recipient and chat id are both the
                // target's uid, so the message is filed under that chat.
                message.assignFromId(UserSession.getUid());

                message.setContent(contactSection.getName());

                message.assignToId(contactUid);
                message.setChatIdValue(contactUid);
                message.assignFromPhone(Preferences.getPhoneNumber());

                // Type 16 is the code that MessageLabels.getTypeIcon maps to the person icon.
                message.setType(16);

                message.setTimestamp(String.valueOf(new Date().getTime()));
                message.assignMessageStat(0);
                message.assignMessageId(messageId);
                // Coordinates here come from SplashActivity's static fields, whereas build() reads
                // them from Preferences.
                message.assignLatitude((SplashActivity.latitude));
                message.assignLongitude((SplashActivity.longitude));

                // In a group, an admin-only setting marks the message as needing approval and not
                // yet approved; otherwise it is approved at once. The pay flag follows the group's
                // pay setting. One-to-one chats are always approved and never paid.
                if (user.isGroupBool()) {
                    if (user.getGroup().isAdminOnly()) {
                        message.assignNeedApprove(true);
                        message.setApproved(false);
                    } else {
                        message.assignNeedApprove(false);
                        message.setApproved(true);
                    }
                    if (user.getGroup().isPayPostEnabled()) {
                        message.assignPay(true);
                    } else {
                        message.assignPay(false);
                    }
                } else {
                    message.assignNeedApprove(false);
                    message.setApproved(true);
                    message.assignPay(false);
                }

                if (user.isGroupBool())
                    message.assignGroup(true);

                List<String> numbers = contactSection.getNumbers();
                // This cast requires getNumbers to return an ArrayList; any other List
                // implementation throws ClassCastException.
                ArrayList<String> numbersList = (ArrayList<String>) numbers;

                // The joined string is stored next to the list, so RealmContact keeps the numbers
                // both as a list and as a single value.
                String numbersValue = NumbersCodec.INSTANCE.joinNumbers(numbersList);
                message.setContactValue(new RealmContact(contactSection.getName(), numbersList, numbersValue));


                messagesList.add(message);


            }
            return messagesList;
        }

    /**
     * Copies the message together with its quote, readdresses the copy to user as sent by fromId,
     * and saves it. The copy is stamped with the current time, given status 0 and flagged as
     * forwarded. For a broadcast target, only the broadcast-level message is saved here, with no
     * per-member copies as in build().
     */
    public static Message forwardMessage(Message message, User user, String fromId) {
        Message forwardedMessage = message.copyWithQuote();
        String messageId = DatabaseRefs.userMessages.push().getKey();
        forwardedMessage.assignMessageId(messageId);
        forwardedMessage.setTimestamp(String.valueOf(new Date().getTime()));
        forwardedMessage.assignForwarded(true);
        forwardedMessage.assignFromId(fromId);
        forwardedMessage.assignToId(user.getUid());
        forwardedMessage.assignFromPhone(Preferences.getPhoneNumber());
        forwardedMessage.setChatIdValue(user.getUid());
        // The original type code is mapped to its forwarded counterpart before anything else reads
        // the type, including the FileGenerator call below.
        forwardedMessage.setType(MessageTypes.getForwardType(forwardedMessage.getType()));
        forwardedMessage.assignMessageStat(0);

        // Unlike build(), which sets the group flag only when it is true, this sets it to true or
        // false explicitly.
        forwardedMessage.assignGroup(user.isGroupBool());


        // The direct-chat flag simply mirrors whether the target is a broadcast.
        forwardedMessage.setDirectChat(user.isBroadcastBool());


        forwardedMessage.assignLatitude((SplashActivity.latitude));
        forwardedMessage.assignLongitude((SplashActivity.longitude));

        if (user.isGroupBool()) {
            if (user.getGroup().isAdminOnly()) {
                forwardedMessage.assignNeedApprove(true);
                forwardedMessage.setApproved(false);
            } else {
                forwardedMessage.assignNeedApprove(false);
                forwardedMessage.setApproved(true);
            }
            if (user.getGroup().isPayPostEnabled()) {
                forwardedMessage.assignPay(true);
            } else {
                forwardedMessage.assignPay(false);
            }
        } else {
            forwardedMessage.assignNeedApprove(false);
            forwardedMessage.setApproved(true);
            forwardedMessage.assignPay(false);
        }


        // For a broadcast, the target is reloaded from RealmRepository and its broadcast tags are
        // copied. If no stored user or broadcast is found, the tag list stays as the copy left it.
        // For other targets, an empty list replaces any tags the copy may carry.
        if (user.isBroadcastBool()) {
            User lcUser = ChatRepository.getInstance().getUserByUid(user.getUid());

            List<String> tags;
            if (lcUser != null && lcUser.getBroadcast() != null) {
                tags = lcUser.getBroadcast().getTags();
                forwardedMessage.setTagList(tags);
            }

        } else {
            List<String> tags = new ArrayList<>();
            forwardedMessage.setTagList(tags);
        }

        // The key is generated once all addressing and flag fields are set, but before the local
        // file path is switched to the new copy.
        String senderKey = SenderKeyGenerator.INSTANCE.generate(forwardedMessage);
        forwardedMessage.assignSenderKey(senderKey);


        // The media file is duplicated into a fresh file chosen for the forwarded type, so the
        // forwarded message owns its own file. On IOException, the stack trace is printed and the
        // message keeps pointing at the original path.
        if (forwardedMessage.getLocalPath() != null) {

            File newFile = FileGenerator.getFileForType(forwardedMessage.getType());

            try {
                FileUtils.copyFile(forwardedMessage.getLocalPath(), newFile);
                forwardedMessage.setLocalPath(newFile.getPath());


            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        // The message is saved as an object first and then linked to the user's chat.
        ChatRepository.getInstance().saveRealmObject(forwardedMessage);
        ChatRepository.getInstance().saveChatForUser(forwardedMessage, user);

        return forwardedMessage;

    }

    /**
     * Collects the inputs for one outgoing message. Only the fields the chosen type reads need to
     * be set: text for type 1, filePath for media, place for location, and recipients for
     * buildAll. Every setter returns the builder so calls can be chained before build() or
     * buildAll().
     */
    public static class MessageBuilder {
        private Message quotedMessage;
        /**
         * Stored as the forwarded-from value of text messages in build().
         */
        String replyId;
        private User user;
        private Context context;
        private int messageType;
        private String text;
        private Place place;
        /**
         * Either a plain file path or, on Android Q and later, a content Uri string. Which one it
         * must be depends on the type and on deleteSource; see getExtension and the media cases of
         * build().
         */
        private String filePath;
        /**
         * Used as the media duration for audio and recording messages rather than as visible text.
         */
        private String caption;
        /**
         * When true, photos and videos are read as plain paths even on Android Q and later, and a
         * photo's source file is deleted after it is copied or compressed.
         */
        private boolean deleteSource;
        /**
         * The contacts that buildAll turns into contact-card messages; it must be set before
         * buildAll is called.
         */
        private List<SelectedContact> phoneContacts;

        public MessageBuilder(User user, int messageType) {
            this.user = user;
            this.messageType = messageType;
        }

        public MessageBuilder setReplyId(String replyId) {
            this.replyId = replyId;
            return this;
        }

        public MessageBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public MessageBuilder setRecipients(List<SelectedContact> phoneContacts) {
            this.phoneContacts = phoneContacts;
            return this;
        }

        public MessageBuilder setQuotedMessage(Message quotedMessage) {
            this.quotedMessage = quotedMessage;
            return this;
        }

        public MessageBuilder setFilePath(String path) {
            this.filePath = path;
            return this;
        }

        public MessageBuilder setPlace(Place place) {
            this.place = place;
            return this;
        }

        public MessageBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public MessageBuilder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public MessageBuilder setDeleteSource(boolean deleteSource) {
            this.deleteSource = deleteSource;
            return this;
        }


        /**
         * When filePath is a content Uri (Android Q and later, without deleteSource), the
         * extension is resolved from the Uri through FileNameResolver; otherwise it is taken from
         * the path text.
         */
        private String getExtension() {
            String extension;
            if (ApiLevelChecks.isAndroidQOrLater() && !deleteSource) {
                extension = FileNameResolver.INSTANCE.getExtensionFromUri(MyApp.context(), Uri.parse(filePath));
            } else {
                extension = TextUtils2.getFileExtension(filePath);
            }

            return extension;
        }

        /**
         * True only for a broadcast user whose broadcast exists and has at least one member.
         */
        private boolean hasBroadcastRecipients() {
            return user.isBroadcastBool() && user.getBroadcast() != null && !user
                .getBroadcast().getUsers().isEmpty();
        }

        /**
         * Builds one contact message per selected recipient, adds the quote and sender key, and
         * saves each one. For a broadcast user, every message is also copied to each member. For
         * example, two contacts sent to a three-member broadcast save two broadcast-level messages
         * plus six member copies.
         */
        public List<Message> buildAll() {
            List<Message> messagesList = buildForwardMessages(phoneContacts, user);

            for (Message message : messagesList) {
                // Here the quote is attached before the sender key is generated; build() does it
                // the other way round.
                if (quotedMessage != null) {
                    RealmMessageReply realmMessageReply = RealmMessageReply.fromFirebaseMessage(quotedMessage);
                    message.assignQuotedMessage(realmMessageReply);
                }

                String senderKey = SenderKeyGenerator.INSTANCE.generate(message);
                message.assignSenderKey(senderKey);

                // Tags are copied only when the broadcast has members, but the direct-chat flag
                // and the loop run regardless, and the loop reads getBroadcast() without a null
                // check. An empty member list therefore saves only the broadcast-level message.
                if (user.isBroadcastBool()) {

                    if (hasBroadcastRecipients()) {
                        message.setTagList(user.getBroadcast().getTags());
                    }


                    message.setDirectChat(true);

                    for (User broadcastUser : user.getBroadcast().getUsers()) {

                        Message broadCastMessage = message.copyMessage();
                        broadCastMessage.assignChatId(broadcastUser.getUid());
                        broadCastMessage.assignToId(broadcastUser.getUid());
                        // Each member copy keeps the parent's message id, so every member's chat
                        // holds the same id.
                        broadCastMessage.assignMessageId(message.getMessageIdValue());

                        ChatRepository.getInstance().saveRealmObject(broadCastMessage);
                        ChatRepository.getInstance().saveChatForUser(broadCastMessage, broadcastUser);
                    }
                }

                ChatRepository.getInstance().saveRealmObject(message);
                ChatRepository.getInstance().saveChatForUser(message, user);
            }

            return messagesList;
        }

        /**
         * Creates, fills and saves a message of messageType for user, then returns it. Any
         * exception, such as a failed copy, a missing place or an unset filePath, is caught and
         * turns into a null return, so callers must check for null.
         */
        public Message build() {
            try {
                String contactUid = user.getUid();

                //generate message id
                String messageId = DatabaseRefs.userMessages.push().getKey();

                final Message message = new Message();
                message.assignFromId(UserSession.getUid());

                message.assignToId(contactUid);
                message.assignChatId(contactUid);
                message.setType(messageType);

                message.assignFromPhone(Preferences.getPhoneNumber());
                message.assignLatitude((Preferences.getLatitude()));
                message.assignLongitude((Preferences.getLongitude()));
                message.setTimestamp(String.valueOf(new Date().getTime()));
                message.assignMessageStat(0);
                message.assignMessageId(messageId);
                // Media types start with download/upload status 1 and all other types with 0; the
                // video case sets 1 again further down.
                if (!message.isMediaType())
                    message.assignDownloadUploadStat(0);
                else
                    message.assignDownloadUploadStat(1);

                if (user.isGroupBool()) {
                    if (user.getGroup().isAdminOnly()) {
                        message.assignNeedApprove(true);
                        message.setApproved(false);
                    } else {
                        message.assignNeedApprove(false);
                        message.setApproved(true);
                    }
                    if (user.getGroup().isPayPostEnabled()) {
                        message.assignPay(true);
                    } else {
                        message.assignPay(false);
                    }
                } else {
                    message.assignNeedApprove(false);
                    message.setApproved(true);
                    message.assignPay(false);
                }

                if (user.isGroupBool())
                    message.assignGroup(true);


                // Type codes without a case here keep only the header fields set above.
                switch (messageType) {
                    //Text
                    case 1:
                        message.assignForwardedFrom(replyId);
                        message.setContent(text);
                        break;

                    //Photo
                    case 2:


                        //copy images to special folder
                        File file = FileGenerator.getFileForType(messageType);
                        String senderPath = filePath;
                        String extension = getExtension();

                        // When filePath is a content Uri, its bytes are copied unchanged into the
                        // app folder. GIF targets get a ".gif" extension and are created before
                        // the copy. For plain paths, GIFs are copied as they are and other images
                        // are compressed into the target; the source is removed only when
                        // deleteSource is set.
                        if (ApiLevelChecks.isAndroidQOrLater() && !deleteSource) {
                            if (extension.equals("gif")) {
                                file = FileUtils.withExtension(file, ".gif");

                                file.createNewFile();
                            }
                            UriFileCopier.copy(Uri.parse(senderPath), file);

                        } else {

                            if (extension.equals("gif")) {
                                //it will be saved without compression
                                FileUtils.copyFile(senderPath, file);

                            } else {
                                //compress & Save the file
                                BitmapUtils.compressImage(senderPath, file);

                            }
                            if (deleteSource)
                                FileUtils.deleteFile(senderPath);

                        }


                        // The size is measured after the copy or compression, so it reflects the
                        // stored file rather than the source.
                        String newPath = file.getPath();
                        String readableFileSize = TextUtils2.formatFileSize(file.length(), true);

                        //assign path to message
                        message.setLocalPath(newPath);

                        //create image thumb
                        String thumb = BitmapUtils.createThumb(newPath, true);

                        //Assign thumb to message
                        message.assignThumb(thumb);
                        message.assignMetadata(readableFileSize);
                        break;
                    //Video
                    case 5:

                        // On Android Q and later without deleteSource, the Uri is copied into a
                        // new app file. Otherwise the existing file is used in place and never
                        // copied, so the local path equals filePath.
                        File videoFile;


                        if (ApiLevelChecks.isAndroidQOrLater() && !deleteSource) {
                            videoFile = FileGenerator.getFileForType(messageType);

                        } else {
                            videoFile = new File(filePath);
                        }


                        String oldVideoPath = filePath;
                        String newVideoPath = videoFile.getPath();

                        if (ApiLevelChecks.isAndroidQOrLater() && !deleteSource) {
                            UriFileCopier.copy(Uri.parse(oldVideoPath), videoFile);

                        }

                        String videoFileSize = TextUtils2.formatFileSize(videoFile.length(), true);


                        // A single decoded bitmap feeds both the small thumb and the video thumb.
                        Bitmap bitmap = BitmapUtils.createVideoThumbnail(newVideoPath);
                        String videoThumb = BitmapUtils.encodeThumb(bitmap);
                        String videoImageThumb = BitmapUtils.encodeVideoThumb(bitmap);

                        // This is the only place the context from setContext is read, so it must
                        // be set for video messages.
                        String duration = TextUtils2.getVideoDuration(context, newVideoPath);
                        //Assign path file to message
                        message.setLocalPath(newVideoPath);

                        //Assign thumb to message
                        message.assignThumb(videoThumb);
                        message.assignVideoThumb(videoImageThumb);
                        message.assignMetadata(videoFileSize);
                        message.assignMediaDuration(duration);

                        message.assignDownloadUploadStat(1);
                        break;

                    //AUDIO
                    case 9:
                        // On Android Q and later, filePath is always treated as a Uri, whatever
                        // deleteSource says, and the Uri's extension picks the destination file.
                        // On older versions, the size is read from the source path before the file
                        // is moved away.
                        if (ApiLevelChecks.isAndroidQOrLater()) {
                            Uri audioUri = Uri.parse(filePath);
                            String audioExtension = FileNameResolver.INSTANCE.getExtensionFromUri(MyApp.context(), audioUri);
                            File audioFile = FileGenerator.getFileForExtension(messageType, audioExtension);
                            UriFileCopier.copy(audioUri, audioFile);
                            String audioSize = TextUtils2.formatFileSize(audioFile.length(), true);
                            message.setLocalPath(audioFile.getPath());
                            message.assignMetadata(audioSize);
                        } else {
                            File audioFile = new File(filePath);
                            String audioSize = TextUtils2.formatFileSize(audioFile.length(), true);
                            String audioExtension = TextUtils2.getFileExtension(filePath);
                            File movedAudioFile = FileGenerator.getFileForExtension(messageType, audioExtension);
                            FileUtils.moveFile(audioFile, movedAudioFile);
                            message.setLocalPath(movedAudioFile.getPath());
                            message.assignMetadata(audioSize);
                        }
                        // For audio, the caption supplies the duration.
                        message.assignMediaDuration(caption);
                        break;

                    //RECORDING
                    case 11:
                        // Recordings keep the given path, with no copy or size metadata.
                        message.setLocalPath(filePath);
                        message.assignMediaDuration(caption);
                        break;

                    //STICKERS
                    case 33:
                        // The size is read before the file is copied into the app's sticker
                        // location, while the original path still holds it.
                        File stickerFile = new File(filePath);
                        String readableSize = TextUtils2.formatFileSize(stickerFile.length(), true);

                        File newStickerFile = FileGenerator.getFileForType(messageType);
                        FileUtils.copyFile(filePath, newStickerFile);

                        //assign the new file path to message model
                        message.setLocalPath(newStickerFile.getPath());
                        //Assign file size to message
                        message.assignMetadata(readableSize);
                        break;

                    //Files
                    case 13:
                        // The local filePath shadows the field: this.filePath is the source input,
                        // while the local variable holds the path that gets stored.
                        String fileName;
                        String filePath;
                        String mSize;

                        File newFile;

                        if (ApiLevelChecks.isAndroidQOrLater()) {
                            Uri uri = Uri.parse(this.filePath);
                            fileName = FileNameResolver.INSTANCE.getFileNameFromUri(uri);
                            // A null name from the Uri becomes an empty string before a
                            // destination file is chosen for it.
                            if (fileName==null)
                                fileName = "";
                            newFile = FileGenerator.getFileForName(messageType, fileName);


                            UriFileCopier.copy(Uri.parse(this.filePath), newFile);
                            filePath = newFile.getPath();

                        } else {
                            // Before Android Q, the document stays where it is and its name is
                            // parsed from the path.
                            File senderFile = new File(this.filePath);

                            newFile = senderFile;
                            fileName = TextUtils2.getFileName(this.filePath);

                            filePath = this.filePath;
                        }


                        mSize = TextUtils2.formatFileSize(newFile.length(), true);

                        message.setLocalPath(filePath);
                        message.assignChatId(contactUid);

                        // For files, the metadata holds the file name and the readable size goes
                        // to fileSize, whereas the other media types put the size in the metadata.
                        message.assignMetadata(fileName);
                        message.assignFileSize(mSize);
                        break;

                    //Location
                    case 18:


                        // A place must have been set; the message content is the place name, while
                        // RealmLocation stores the coordinates, the full address and the name.
                        String address = place.getName();
                        String fullAddress = place.getAddress();
                        LatLng latLng = place.getLatLng();


                        RealmLocation realmLocation = new RealmLocation(latLng.latitude,
                                latLng.longitude,
                                fullAddress,
                                address);


                        message.setContent(address);
                        message.assignLocation(realmLocation);

                        break;

                }


                // The sender key is generated only after the type-specific fields are filled in,
                // and before the quote is attached.
                String senderKey = SenderKeyGenerator.INSTANCE.generate(message);
                message.assignSenderKey(senderKey);

                if (quotedMessage != null) {
                    RealmMessageReply realmMessageReply = RealmMessageReply.fromFirebaseMessage(quotedMessage);
                    message.assignQuotedMessage(realmMessageReply);
                }

                // Broadcast handling is the same as in buildAll: tags are copied when the
                // broadcast has members, and one copy with the parent's id is saved per member.
                if (user.isBroadcastBool()) {

                    if (hasBroadcastRecipients()) {
                        message.setTagList(user.getBroadcast().getTags());
                    }


                    message.setDirectChat(true);

                    for (User broadcastUser : user.getBroadcast().getUsers()) {

                        Message broadCastMessage = message.copyMessage();
                        broadCastMessage.assignChatId(broadcastUser.getUid());
                        broadCastMessage.assignToId(broadcastUser.getUid());
                        broadCastMessage.assignMessageId(message.getMessageIdValue());

                        ChatRepository.getInstance().saveRealmObject(broadCastMessage);
                        ChatRepository.getInstance().saveChatForUser(broadCastMessage, broadcastUser);
                    }
                }


                // The broadcast-level or ordinary message is saved last, after any member copies.
                ChatRepository.getInstance().saveRealmObject(message);
                ChatRepository.getInstance().saveChatForUser(message, user);
                return message;
            } catch (Exception e) {
               return null;
            }
        }



    }


}
