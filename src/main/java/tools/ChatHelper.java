/*
 * The chat screen's field for chat helpers; nothing is called on it.
 */
package tools;

public class ChatHelper {
}
