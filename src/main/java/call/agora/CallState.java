/*
 * Enumerates call progress states, from setup and connection through answer outcomes and errors.
 */
package call.agora;

public enum CallState {
    NONE,

    INITIATING,
    CONNECTING,
    CONNECTED,
    FAILED,
    RECONNECTING,

    ANSWERED,
    REJECTED_BY_USER,
    NO_ANSWER,

    ERROR
}
