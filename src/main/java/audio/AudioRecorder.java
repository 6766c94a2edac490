/*
 * The chat screen's voice-note recorder control: the button that starts a recording, which is
 * usable only while the user may post.
 */
package audio;

import android.view.View;

public class AudioRecorder {
    private final View recordButton;

    public AudioRecorder(View recordButton) {
        this.recordButton = recordButton;
    }

    public void setEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
    }
}
