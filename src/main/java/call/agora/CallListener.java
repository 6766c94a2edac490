package call.agora;

/**
 * What RtcEventDispatcher keeps: each registration is a CallEventListener or a LastmileListener,
 * and the dispatcher hands every engine event only to the kind that takes it.
 */
public interface CallListener {
}
