package calls;

/**
 * The kind of a call, stored in FireCall.callType and passed as the "call-type" extra by its value.
 */
public enum CallType {
    VOICE(1),
    VIDEO(2),
    CONFERENCE_VOICE(3),
    CONFERENCE_VIDEO(4);

    private final int value;

    CallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value is taken as a voice call. */
    public static CallType fromValue(int value) {
        for (CallType type : values()) {
            if (type.value == value) return type;
        }
        return VOICE;
    }

    /** Conference calls are made to a group. */
    public boolean isGroup() {
        return this == CONFERENCE_VOICE || this == CONFERENCE_VIDEO;
    }
}
