/*
 * The keys of a message node in the Realtime Database, as Message.toMap writes them. The approve
 * flag is the key GroupMessageHolder writes when an admin approves or rejects a message; the other
 * flags follow its form.
 */
package constants;

public final class DBConstants {
    public static final String FROM_ID = "fromId";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String TIMESTAMP = "timestamp";
    public static final String SENDER_KEY = "senderKey";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String NEED_APPROVE = "isNeedApprove";
    public static final String APPROVE = "isApprove";
    public static final String PAY = "isPay";
    public static final String QUOTED_CONTENT = "quotedContent";

    private DBConstants() {
    }
}
