/*
 * The chat screen's field for broadcast-list handling; nothing is called on it.
 */
package broadcast;

public class BroadcastManager {
}
