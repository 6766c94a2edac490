/*
 * The kind of a call, stored in FireCall.callType as its value: one-to-one voice or video, or a
 * conference (group) call of either kind.
 */
package calls;

public enum CallType {
    VOICE(1), VIDEO(2), CONFERENCE_VOICE(3), CONFERENCE_VIDEO(4);

    private final int value;

    CallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
