/*
 * Finishes a remote message deletion on the local side once the server write succeeds. Any
 * transfer still in state 1 is cancelled, as an upload for sent types or a download otherwise, and
 * then the message is marked deleted in the local repository.
 */
package com.devlomi.fireapp.activities.main.messaging;

import app.message.MessageTypes;

import com.devlomi.fireapp.model.realms.Message;
import com.google.android.gms.tasks.OnSuccessListener;

import app.util.DownloadManager;
import app.chat.support.ChatRepository;

class MessageSentListener implements OnSuccessListener<Void> {

    final MessageActionListener listener;
    final Message message;

    MessageSentListener(MessageActionListener listener, Message message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void onSuccess(Void aVoid) {
        if (message.getTransferState() == 1) {
            if (MessageTypes.isSentType(message.getType())) {
                DownloadManager.cancelUploadById(message.getMessageId());
            } else {
                DownloadManager.cancelDownloadById(message.getMessageId());
            }
        }
        // Runs whether or not a transfer was cancelled.
        ChatRepository.getInstance().markMessagesDeleted(message.getMessageId());
    }
}
