/*
 * Posted on the event bus when the app needs no update, so an open update screen closes.
 */
package events;

public class ExitEvent {
}
