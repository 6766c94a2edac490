/*
 * Posted on the event bus when a voice or audio message has played to its end.
 */
package events;

public class AudioCompleteEvent {

    private final String path;
    private final int position;

    public AudioCompleteEvent(String path, int position) {
        this.path = path;
        this.position = position;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }
}
