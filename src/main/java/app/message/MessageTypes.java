/*
 * Answers questions about message type codes. Codes come in pairs, one for a message this user
 * sent and one for a message received: text 1/3, image 2/4, video 5/6, audio 9/10, voice 11/12,
 * file 13/14, contact 16/17, location 18/19, deleted 30/31, sticker 33/34. A group event message
 * has the code 9999.
 */
package app.message;

public class MessageTypes {

    public static final int GROUP_EVENT = 9999;

    private static final int[] SENT = {1, 2, 5, 9, 11, 13, 16, 18, 30, 33};
    private static final int[] RECEIVED = {3, 4, 6, 10, 12, 14, 17, 19, 31, 34};

    public static boolean isSentType(int type) {
        return indexOf(SENT, type) != -1;
    }

    /**
     * Sent types, except a deleted message, go out through the sender; the others are downloaded.
     */
    public static boolean isUploadable(int type) {
        return isSentType(type) && type != 30;
    }

    public static boolean isMediaType(int type) {
        switch (type) {
            case 2: case 4: case 5: case 6: case 9: case 10:
            case 11: case 12: case 13: case 14: case 33: case 34:
                return true;
        }
        return false;
    }

    public static boolean isTextType(int type) {
        return type == 1 || type == 3;
    }

    public static boolean isImage(int type) {
        return type == 2 || type == 4;
    }

    /**
     * Images and videos carry a small preview.
     */
    public static boolean isThumbnailType(int type) {
        return isImage(type) || type == 5 || type == 6;
    }

    public static boolean isGroupEventType(int type) {
        return type == GROUP_EVENT;
    }

    public static boolean isDeletedType(int type) {
        return type == 30 || type == 31;
    }

    /**
     * Group events and messages already deleted can't be deleted again.
     */
    public static boolean isUndeletable(int type) {
        return isGroupEventType(type) || isDeletedType(type);
    }

    /**
     * A message with content of its own: neither a group event nor a deleted one.
     */
    public static boolean isSpecialType(int type) {
        return !isUndeletable(type);
    }

    /**
     * A forwarded message is sent by this user, so a received code becomes its sent pair.
     */
    public static int getForwardType(int type) {
        int i = indexOf(RECEIVED, type);
        return i == -1 ? type : SENT[i];
    }

    /**
     * A message that arrives from another user carries its sender's code: it becomes the received pair.
     */
    public static int getReceivedType(int type) {
        int i = indexOf(SENT, type);
        return i == -1 ? type : RECEIVED[i];
    }

    private static int indexOf(int[] codes, int type) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == type) {
                return i;
            }
        }
        return -1;
    }
}
