/*
 * Callbacks a message list raises for row actions, each given the row's adapter position and its
 * Message; every callback but the payment one also gets the tapped View.
 */
package com.devlomi.fireapp.adapters.messaging;

import android.view.View;

import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.Message;

public interface Interaction {
    void onItemClick(int position, View view,Message message);

    void onItemLongClick(int position, View view, Message message);

    void onReplyClick(int position, View view, Message message);

    void onDeleteClick(int position, View view, Message message);

    void onDownloadClick(int position, View view, Message message);

    void onCancelClick(int position, View view, Message message);

    void onPaymentClick(int position, User user, Message message);
}
