/*
 * The chat screen's field for a callback of pending sends; nothing is called on it.
 */
package pending;

public class PendingCallback {
}
