package utils;

import android.content.Context;

import app.util.ServiceIntents;

/** Sends a message again after its categories changed, through the usual network request. */
public class MessageSyncUtils {
    public static void syncCategories(Context context, String messageId, String chatId) {
        ServiceIntents.sendNetworkRequest(context, messageId, chatId);
    }
}
