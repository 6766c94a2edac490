/*
 * Posted on the event bus when a voice or audio message starts playing, with the stream it plays on.
 */
package events;

public class AudioPlayEvent {

    private final String path;
    private final int position;
    private final int streamType;

    public AudioPlayEvent(String path, int position, int streamType) {
        this.path = path;
        this.position = position;
        this.streamType = streamType;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public int getStreamType() {
        return streamType;
    }
}
