/*
 * Posted on the event bus when a message's transfer ends, whether it succeeded or not.
 */
package events;

public class MessageCancelEvent {

    private final String messageId;

    public MessageCancelEvent(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
