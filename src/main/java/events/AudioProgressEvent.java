/*
 * Posted on the event bus while a voice or audio message plays: where it is and the audio data for the wave.
 */
package events;

public class AudioProgressEvent {

    private final String path;
    private final int position;
    private final int duration;
    private final byte[] bytes;

    public AudioProgressEvent(String path, int position, int duration, byte[] bytes) {
        this.path = path;
        this.position = position;
        this.duration = duration;
        this.bytes = bytes;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
