/*
 * The chat screen's field for binding its views; the screen binds them itself, and nothing is
 * called on this.
 */
package ui;

public class ChatBinder {
}
