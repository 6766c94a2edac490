/*
 * Posted on the event bus when a voice or audio message can't be played.
 */
package events;

public class AudioErrorEvent {
}
