/*
 * Handles the dialog action chosen for the messages selected in ChatActivity. Index 0 deletes them
 * locally, cancelling pending transfers and refreshing the adapter. Index 2 asks for server time
 * per message and, within the time limit, uses its deletion reference, with MessageSentListener
 * completing the local side on success. Both handled actions leave selection mode.
 */
package com.devlomi.fireapp.activities.main.messaging;

import android.widget.Toast;

import app.message.MessageTypes;

import com.devlomi.fireapp.model.realms.Message;
import com.town.chat.R;

import app.util.DatabaseRefs;
import app.chat.support.ChatRepository;
import app.util.DownloadManager;
import app.util.TimeFormatter;

import java.util.Collections;
import java.util.List;

import constants.FirebaseKeys;

import dialogs.DialogActions;

class MessageActionListener implements DialogActions.ActionListener {

    final ChatActivity activity;
    final List selectedMessages;

    MessageActionListener(ChatActivity activity, List selectedMessages2) {
        this.activity = activity;
        selectedMessages = selectedMessages2;
    }

    @Override
    public void onActionSelected(int index, boolean deleteForAll) {
        switch (index) {
            case 2: {
                for (Message message : (List<Message>) selectedMessages) {
                    // Each message gets its own server-time request, and its result goes either to
                    // sendMessage or to showErrorToast.
                    activity.getDisposables().add(activity.authManager.fetchServerTime().subscribe(time -> sendMessage(message, time), error -> showErrorToast(error)));
                }
            }
            break;
            case 0: {
                for (Message message : (List<Message>) selectedMessages) {
                    if (message.getTransferState() == 1) {
                        //cancel if it's downloading or uploading before deleting it
                        if (MessageTypes.isSentType(message.getType())) {
                            DownloadManager.cancelUploadById(message.getMessageId());
                        } else {
                            DownloadManager.cancelDownloadById(message.getMessageId());
                        }
                    }

                    // deleteForAll comes straight from the dialog and is passed through unchanged.
                    ChatRepository.getInstance().deleteMessage(message.getChatId(), message.getMessageId(), deleteForAll);

                }

                activity.messageAdapter.clearSelection();
            }
            break;
            // Any other index returns here, so selection mode stays on.
            default:
                return;
        }

        activity.exitSelectionMode();

    }

    private void showErrorToast(Throwable t) throws Exception {
        Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
    }

    private void sendMessage(Message message, Long time) throws Exception {
        // The stored timestamp is parsed as a long, and a non-numeric value would throw
        // NumberFormatException here. A message past the limit gets only an error toast.
        if (TimeFormatter.isTimeLimitExceeded(time, Long.parseLong(message.getTimestamp()))) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        } else {
            DatabaseRefs.getMessageDeletionRef(message.getMessageId(), activity.chatUser.isGroupBool(), activity.chatUser.isBroadcastBool(), activity.chatUser.getUid()).setValue(Collections.singletonMap(FirebaseKeys.messageId, message.getMessageId())).addOnSuccessListener(new MessageSentListener(this, message));


        }
    }
}
