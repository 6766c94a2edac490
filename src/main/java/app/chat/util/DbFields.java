/*
 * The stored field names that queries and the schema migration name as text: Message's fields
 * under both of the names the code uses for them, and Chat's last-message time.
 */
package app.chat.util;

public final class DbFields {
    public static final String ID = "messageId";
    public static final String MESSAGE_ID = ID;
    public static final String CHAT_ID = "chatId";
    public static final String TIMESTAMP = "timestamp";
    public static final String SENDER_ID = "fromId";
    public static final String FROM_ID = SENDER_ID;
    public static final String STATUS = "messageStat";
    public static final String MESSAGE_STAT = STATUS;
    public static final String MESSAGE_TYPE = "type";
    public static final String TYPE = MESSAGE_TYPE;
    public static final String MESSAGE_STATE = "downloadUploadStat";
    public static final String DOWNLOAD_STATE = MESSAGE_STATE;
    public static final String IS_DELETED = "isDeleted";
    public static final String CONTENT = "content";
    public static final String LOCAL_PATH = "localPath";
    public static final String MESSAGE_META = "messageMeta";
    public static final String MESSAGE_INFO = "messageInfo";
    public static final String LAST_MESSAGE_TIMESTAMP = "lastMessageTimestamp";

    private DbFields() {
    }
}
