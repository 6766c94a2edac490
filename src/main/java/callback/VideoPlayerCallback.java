/*
 * Told by a video player screen when its playback controls hide or show.
 */
package callback;

public interface VideoPlayerCallback {

    void onControlsHidden();

    void onControlsShown();
}
