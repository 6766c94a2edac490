package fcm;

/**
 * The push-message API that ChatActivity creates through ApiClient; no endpoint of it is called.
 */
public interface FcmService {
}
