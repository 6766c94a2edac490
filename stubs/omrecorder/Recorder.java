/*
 * Stand-in for OmRecorder's Recorder (omrecorder, not served).
 */
package omrecorder;

public interface Recorder {

    void startRecording();

    void stopRecording();
}
