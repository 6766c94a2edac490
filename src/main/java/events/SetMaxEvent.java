/*
 * Posted on the event bus with the full size a message's transfer progress counts up to.
 */
package events;

public class SetMaxEvent {

    private final String messageId;
    private final int max;

    public SetMaxEvent(String messageId, int max) {
        this.messageId = messageId;
        this.max = max;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getMax() {
        return max;
    }
}
