/*
 * Upgrades the on-device Realm schema from any older version to the current one in a single
 * migrate call on a DynamicRealm, naming classes and fields as strings rather than through model
 * classes. Each block matches one starting version, adds or changes classes and fields, then
 * increments oldVersion so the next block also runs, which lets a store several versions behind
 * climb one step at a time in order. Within a block, a class must be created before another class
 * links to it, because link and list fields are built from schema.get of the target class.
 */
package app.util;

import app.chat.util.DbFields;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmSchema;

/**
 * Implements Realm's migration callback; the class has the same simple name as the interface, so
 * the interface is written with its full name.
 */
public class RealmMigration implements io.realm.RealmMigration {
    /**
     * Only oldVersion drives the steps: a store at 18 runs the blocks for 18, 19 and 20, creating
     * MessageScheduler, then adding its timestamp, then adding isVerified to User.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // One schema handle is reused for every step, so classes created in an earlier block are
        // visible to schema.get in a later block within the same call.
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 0) {
            // Fields added to an existing class get default values in rows already stored, 0 for
            // int and false for boolean, and the new unreadMessages list starts empty.
            schema.get("Chat")
            .addField("notificationId", int.class)
            .addRealmListField("unreadMessages", schema.get("Message"));

            // DeletedMessage holds only its primary-key message id, so a given id can be recorded
            // at most once.
            schema.create("DeletedMessage")
                    .addField(DbFields.MESSAGE_ID, String.class, FieldAttribute.PRIMARY_KEY);

            // Group has to exist before User gains its group link further down this block;
            // adminsUids is a list of plain strings, not of User links.
            schema.create("Group")
                    .addField("groupId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("isActive", boolean.class)
                    .addField("createdByNumber", String.class)
                    .addField("timestamp", long.class)
                    .addRealmListField("users", schema.get("User"))
                    .addRealmListField("adminsUids", String.class)
                    .addField("onlyAdminsCanPost", boolean.class)
                    .addField("adminsCanApprovePost", boolean.class);


            schema.get("Message")
                    .addField("isGroup", boolean.class)
                    .addField("isSeen", boolean.class)
                    .addField("fromPhone", String.class);


            schema.get("User")
                    .addField("ver", String.class)
                    .addField("isGroupBool", boolean.class)
                    .addRealmObjectField("group", schema.get("Group"))
                    .addField("isStoredInContacts", boolean.class);

            // GroupEvent has no primary key and stores its timestamp as a String, unlike the long
            // timestamp on Group.
            schema.create("GroupEvent")
                    .addField("contextStart", String.class)
                    .addField("eventType", int.class)
                    .addField("contextEnd", String.class)
                    .addField("timestamp", String.class)
                    .addField("eventId", String.class);


            // Keyed by groupId, so at most one pending job per group can be stored; it links to
            // GroupEvent, which is created just above.
            schema.create("PendingGroupJob")
                    .addField("groupId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("type", int.class)
                    .addRealmObjectField("groupEvent", schema.get("GroupEvent"));


            schema.create("JobId")
                    .addField("id", String.class)
                    .addField("jobId", int.class)
                    .addField("isVoiceMessage", boolean.class);


            // Sets both backup flags to false as part of this step; the status flag is set to
            // false again in the version 1 step.
            Preferences.setGroupPref(false);
            Preferences.setStatusPref(false);

            // Advancing the local version lets the version 1 block run in this same call; without
            // it a store at 0 would stop after this block.
            oldVersion++;
        }

        //added fireCall model , and Status and UserStatuses

        if (oldVersion == 1) {

            // FireCall links to the existing User class; its type field is renamed to direction in
            // the version 6 step.
            schema.create("FireCall")
                    .addField("callId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addRealmObjectField("user", schema.get("User"))
                    .addField("type", int.class)
                    .addField("timestamp", long.class)
                    .addField("duration", int.class)
                    .addField("phoneNumber", String.class)
                    .addField("isVideo", boolean.class);


            // Status is created before UserStatuses because UserStatuses holds a list of Status;
            // userId is indexed for lookups by user rather than by statusId.
            schema.create("Status")
                    .addField("statusId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("userId", String.class, FieldAttribute.INDEXED)
                    .addField("timestamp", long.class)
                    .addField("thumbImg", String.class)
                    .addField("content", String.class)
                    .addField("localPath", String.class)
                    .addField("type", int.class)
                    .addField("duration", long.class)
                    .addField("seenCount", int.class)
                    .addField("seenCountSent", boolean.class)
                    .addField("isSeen", boolean.class);

            // Keyed by userId, giving at most one row per user, with lastStatusTimestamp and
            // areAllSeen kept beside the list of statuses.
            schema.create("UserStatuses")
                    .addField("userId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("lastStatusTimestamp", long.class)
                    .addRealmObjectField("user", schema.get("User"))
                    .addRealmListField("statuses", schema.get("Status"))
                    .addField("areAllSeen", boolean.class);


            Preferences.setStatusPref(false);

            //jump to next
            oldVersion++;
        }

        //added quotedMessage in Message Model
        if (oldVersion == 2) {

            // QuotedMessage links to RealmContact and RealmLocation, which no block here creates,
            // so both classes must already be in the schema when this step runs; it has no primary
            // key.
            schema.create("QuotedMessage")
                    .addField(DbFields.MESSAGE_ID, String.class)
                    .addField(DbFields.FROM_ID, String.class)
                    .addField("fromPhone", String.class)
                    .addField("toId", String.class)
                    .addField(DbFields.TYPE, int.class)
                    .addField(DbFields.CONTENT, String.class)
                    .addField("metadata", String.class)
                    .addField("mediaDuration", String.class)
                    .addField("thumb", String.class)
                    .addField("fileSize", String.class)
                    .addRealmObjectField("contact", schema.get("RealmContact"))
                    .addRealmObjectField("location", schema.get("RealmLocation"));

            schema.get("Message")
                    .addRealmObjectField("quotedMessage", schema.get("QuotedMessage"));

            //jump to next
            oldVersion++;
        }

        //added currentUserInfo , broadcast Model and edited Message And QuotedMessage and user and Group
        if (oldVersion == 3) {
            schema.create("CurrentUserInfo")
                    .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("phone", String.class)
                    .addField("contactphone", String.class);


            schema.create("Broadcast")
                    .addField("broadcastId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("createdByNumber", String.class)
                    .addField(DbFields.TIMESTAMP, long.class)
                    .addRealmListField("users", schema.get("User"));


            schema.get("Group")
                    .addField("currentGroupLink", String.class);


            //edit user model
            schema.get("User")
                    .addField("isBroadcastBool", boolean.class)
                    .addRealmObjectField("broadcast", schema.get("Broadcast"));

            // Replaces Message's existing primary key with messageId; adding the key needs every
            // stored Message to already carry a distinct messageId, since a primary key cannot
            // hold duplicates.
            schema.get("Message")
                    .removePrimaryKey()
                    .addPrimaryKey("messageId")
                    .addField("isBroadcast", boolean.class);
            schema.get("QuotedMessage")
                    .addField("isBroadcast", boolean.class);

            oldVersion++;
        }
        //added TextStatus and edited Status
        if (oldVersion == 4) {
            // REQUIRED makes these String fields non-null; TextStatus is new and has no rows yet,
            // so no values have to be filled in for old data.
            schema.create("TextStatus")
                    .addField("statusId", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("text", String.class, FieldAttribute.REQUIRED)
                    .addField("fontName", String.class, FieldAttribute.REQUIRED)
                    .addField("backgroundColor", String.class, FieldAttribute.REQUIRED);

            schema.get("Status")
                    .addRealmObjectField("textStatus", schema.get("TextStatus"));

            oldVersion++;
        }
        //added StatusSeenBy and updated Status and User
        if (oldVersion == 5) {

            schema.get("QuotedMessage")
                    .addRealmObjectField("status", schema.get("Status"));


            // StatusSeenBy pairs a User with a long seenAt time and has no primary key; it is
            // created before Status gets its seenBy list.
            schema.create("StatusSeenBy")
                    .addRealmObjectField("user", schema.get("User"))
                    .addField("seenAt", long.class);

            schema.get("Status")
                    .addRealmListField("seenBy", schema.get("StatusSeenBy"));


            schema.get("User")
                    .addField("lastTimeFetchedImage", long.class);


            oldVersion++;

        }

        // Rename type to direction and add callType and channel to FireCall
        if (oldVersion == 6) {

            // renameField keeps each stored value under the new name direction, so existing calls
            // keep their recorded value, while callType and channel start at their defaults.
            schema.get("FireCall")
                    .renameField("type", "direction");

            schema.get("FireCall")
                    .addField("callType", int.class);

            schema.get("FireCall")
                    .addField("channel", String.class);
            oldVersion++;
        }

        //Refactored Message
        if (oldVersion == 7 || oldVersion == 6) {
            schema.get("Message")
                    .addField(DbFields.MESSAGE_META, String.class)
                    .addField(DbFields.MESSAGE_INFO, String.class)
                    .addRealmListField("broadcastUids", String.class);

            schema.get("QuotedMessage")
                    .addField(DbFields.MESSAGE_META, String.class);


            // Existing contacts and locations get null for these new string fields.
            schema.get("RealmContact")
                    .addField("jsonString", String.class);

            schema.get("RealmLocation")
                    .addField("latStr", String.class)
                    .addField("lngStr", String.class);

            // TempMessage repeats Message's fields without a primary key; messageId and chatId are
            // only indexed, so more than one row may carry the same message id.
            schema.create("TempMessage")
                    .addField(DbFields.MESSAGE_ID, String.class, FieldAttribute.INDEXED)
                    .addField(DbFields.FROM_ID, String.class)
                    .addField("fromPhone", String.class)
                    .addField("toId", String.class)
                    .addField(DbFields.TYPE, int.class)
                    .addField(DbFields.CONTENT, String.class)
                    .addField(DbFields.TIMESTAMP, String.class)
                    .addField("thumb", String.class)
                    .addField("fileSize", String.class)
                    .addField(DbFields.CHAT_ID, String.class, FieldAttribute.INDEXED)
                    .addField(DbFields.DOWNLOAD_STATE, int.class)
                    .addField(DbFields.LOCAL_PATH, String.class)
                    .addField(DbFields.MESSAGE_STAT, int.class)
                    .addField("metadata", String.class)
                    .addField("voiceMessageSeen", boolean.class)
                    .addField("mediaDuration", String.class)
                    .addField("isForwarded", boolean.class)
                    .addField("videoThumb", String.class)
                    .addField("isGroup", boolean.class)
                    .addField("isBroadcast", boolean.class)
                    .addField("isSeen", boolean.class)
                    .addField(DbFields.MESSAGE_META, String.class)
                    .addRealmObjectField("contact", schema.get("RealmContact"))
                    .addRealmObjectField("location", schema.get("RealmLocation"))
                    .addRealmObjectField("quotedMessage", schema.get("QuotedMessage"));

            oldVersion++;
        }

        //Added uri in messages
        if (oldVersion == 8) {
            schema.get("Message")
                    .addField("uri", String.class);
            oldVersion++;
        }
        //Added category in Group
        if (oldVersion == 9) {
            schema.get("Group")
                    .addField("isPostCategoryEnable", boolean.class);
            schema.get("Group")
                    .addRealmListField("categoryList", String.class);
            schema.get("Group")
                    .addRealmListField("myGroupCategory", String.class);
            oldVersion++;
        }

        //Added payment fields in Group, Message and TempMessage
        if (oldVersion == 10) {

            // TempMessage exists only from the version 7 step onward, so it is present by the time
            // this step adds isPay to it.
            schema.get("Group")
                    .addField("payPostEnable", boolean.class);

            schema.get("Message")
                    .addField("isPay", boolean.class);

            schema.get("TempMessage")
                    .addField("isPay", boolean.class);

            schema.get("Group")
                    .addField("postRate", boolean.class);

            schema.get("Group")
                    .addField("adminUpiId", boolean.class);

            oldVersion++;
        }

        //Added statusMode in Status
        if (oldVersion == 11) {
            schema.get("Status")
                    .addField("statusMode", String.class);
            oldVersion++;
        }

        //Added category in Message
        if (oldVersion == 12) {
            schema.get("Message")
                    .addRealmListField("category", String.class);
            oldVersion++;
        }
        //Added isDiscover in User
        if (oldVersion == 13) {
            // Boolean.class rather than boolean.class makes isDiscover nullable, so existing users
            // start with null instead of false; lastSeen below is a primitive long and starts at
            // 0.
            schema.get("User")
                    .addField("isDiscover", Boolean.class);
            schema.get("User")
                    .addField("lastSeen", long.class);
            oldVersion++;
        }
        //Added isAdmin in UserStatue
        if (oldVersion == 14) {
            schema.get("UserStatuses")
                    .addField("isAdmin", int.class);
            oldVersion++;
        }

        //Added momentCount in User
        if (oldVersion == 15) {
            schema.get("User")
                    .addField("momentCount", int.class);
            oldVersion++;
        }


        //Added isRewardMoment in Status
        if (oldVersion == 16) {
            schema.get("Status")
                    .addField("isRewardMoment", boolean.class);
            oldVersion++;
        }


        //Added Monetize and UserMonetize
        if (oldVersion == 17) {
            // Monetize is created first because UserMonetize holds a list of it; one keys and the
            // other indexes userId, so monetize entries can be found per user.
            schema.create("Monetize")
                    .addField("monetizeId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("userId", String.class, FieldAttribute.INDEXED)
                    .addField("monetizeUrl", String.class);

            schema.create("UserMonetize")
                    .addField("userId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addRealmListField("monetizes", schema.get("Monetize"));

            oldVersion++;
        }

        //Added MessageScheduler
        if (oldVersion == 18) {
            // Keyed by uniqueTag with userId indexed; scheduledTime is a String, and the long
            // timestamp arrives in the next step.
            schema.create("MessageScheduler")
                    .addField("uniqueTag", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("userId", String.class, FieldAttribute.INDEXED)
                    .addField("scheduledType", String.class)
                    .addField("message", String.class)
                    .addField("scheduledTime", String.class)
                    .addField("relationStatus", String.class);
            oldVersion++;
        }

        //Added timestamp in MessageScheduler
        if (oldVersion == 19) {
            schema.get("MessageScheduler")
                    .addField("timestamp", long.class);

            oldVersion++;
        }

        //Added isVerified in User
        if (oldVersion == 20) {
            // Like isDiscover, the boxed Boolean leaves isVerified nullable; being the last step,
            // it has no increment after it.
            schema.get("User")
                    .addField("isVerified", Boolean.class);
        }
    }
}
