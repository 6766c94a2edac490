/*
 * Posted on the event bus while a message's file uploads or downloads: its progress in percent.
 */
package events;

public class UploadProgressEvent {

    private final String messageId;
    private final int progress;

    public UploadProgressEvent(String messageId, int progress) {
        this.messageId = messageId;
        this.progress = progress;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getProgress() {
        return progress;
    }
}
