/*
 * The chat screen's field for a callback of message actions; nothing is called on it.
 */
package listeners;

public interface MessageActionCallback {
}
