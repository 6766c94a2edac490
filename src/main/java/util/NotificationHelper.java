/*
 * Clears the notices the app shows for a chat once the chat is open.
 */
package util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A chat's notice is the one under its id's hash (repositories.MessageRepository). */
    public void clearChatNotifications(String chatId, boolean cancel) {
        if (cancel) {
            manager.cancel(chatId.hashCode());
        }
    }
}
