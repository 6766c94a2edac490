/*
 * Posted on the event bus when a playing voice or audio message pauses.
 */
package events;

public class AudioPauseEvent {

    private final String path;
    private final int position;

    public AudioPauseEvent(String path, int position) {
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
