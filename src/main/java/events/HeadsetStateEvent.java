/*
 * Posted on the event bus when a headset is plugged (1) or unplugged (0).
 */
package events;

public class HeadsetStateEvent {

    private final int state;

    public HeadsetStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
