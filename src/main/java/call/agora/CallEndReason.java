/*
 * Enumerates the ways a call can end, split into local, remote, error and unknown causes.
 */
package call.agora;

public enum CallEndReason {
    UNKNOWN,

    LOCAL_HUNG_UP,
    LOCAL_REJECTED,
    ERROR,
    REMOTE_HUNG_UP,
    REMOTE_REJECTED,
    NO_ANSWER
}
