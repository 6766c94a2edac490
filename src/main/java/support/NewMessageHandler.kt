package support

import android.content.Context
import app.chat.support.ChatRepository
import app.crypto.MessageDecryptor
import app.status.GroupManager
import app.status.UserSession
import app.message.MessageTypes
import app.util.CallActionType
import app.util.DatabaseRefs
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.services.CallingService
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.coroutineScope

/**
 * Takes the events pushed to the signed-in user (new and deleted messages, calls, new groups) into
 * the local repository. An incoming message is decrypted, stored under the chat with its sender,
 * counted unread, and reported delivered at messageStat/<chatId>/<messageId>, where the sender's chat list listens.
 */
class NewMessageHandler(
    private val context: Context,
    private val fireManager: UserSession,
    private val messageDecryptor: MessageDecryptor,
    private val disposables: CompositeDisposable
) {

    suspend fun handleNewMessage(phone: String, message: Message) {
        val repository = ChatRepository.getInstance()
        if (repository.messageExists(message.messageIdValue)) return
        coroutineScope { messageDecryptor.decryptMessage(message, this) }
        // checked again after the decryption, which suspends: each open screen's inbox listener hands
        // the same entry here, and only the first one back on the main thread stores it
        if (repository.messageExists(message.messageIdValue)) return
        // The sender addressed the message to the receiver's uid (this user's); a one-to-one chat is
        // kept here under the sender's uid, a group's under the group id.
        val sentChatId = if (message.isGroup) message.chatId else UserSession.uid
        if (!message.isGroup) message.assignChatId(message.fromId)
        message.type = MessageTypes.getReceivedType(message.type)
        // stored delivered, as reported to the sender: state 0 would read as unsent (getUnsentMessages)
        message.assignMessageStat(MESSAGE_DELIVERED)
        // A stored sender (a friend, a contact) or group keeps its record; only a stranger gets a new one.
        val chatUser = repository.getUserByUid(message.chatId)
        if (chatUser != null) repository.saveMessageAndUserChat(message, chatUser)
        else repository.saveMessageAndChat(context, message, phone)
        // counted unread, the first unread one marked
        repository.addMessageToChat(message.messageIdValue, message.chatId)
        DatabaseRefs.messageStat.child(sentChatId).child(message.messageIdValue).setValue(MESSAGE_DELIVERED)
    }

    fun handleDeletedMessage(message: Message) {
        ChatRepository.getInstance().markMessagesDeleted(message.messageIdValue)
    }

    /** A call to this user: stored, then rung by the calling service. */
    fun handleNewCall(fireCall: FireCall) {
        ChatRepository.getInstance().saveObject(fireCall)
        context.startService(CallingService.createIntent(context, fireCall, CallActionType.ANSWER))
    }

    /** A group this user was added to: fetched from the database and stored with its members, then [onStored] runs. */
    fun handleNewGroup(message: Message, onStored: () -> Unit) {
        if (ChatRepository.getInstance().getUserByUid(message.chatId) == null)
            disposables.add(GroupManager().fetchAndCreateGroup(message.chatId).subscribe(onStored, { it.printStackTrace() }))
        else onStored()
    }

    companion object {
        /** The delivered state (two ticks) of MessageStatusUtils. */
        const val MESSAGE_DELIVERED = 2
    }
}
