/*
 * The chat screen's field for its open session; nothing is called on it.
 */
package session;

public class ChatSession {
}
