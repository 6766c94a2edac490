/*
 * Stand-in for OmRecorder's AudioChunk (omrecorder, not served): one buffer of pulled audio.
 */
package omrecorder;

public class AudioChunk {

    private final byte[] bytes;
    private final int length;

    public AudioChunk(byte[] bytes, int length) {
        this.bytes = bytes;
        this.length = length;
    }

    public byte[] toBytes() {
        return bytes;
    }

    public int length() {
        return length;
    }
}
