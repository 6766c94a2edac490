/*
 * The chat screen's field for a running sync; nothing is called on it.
 */
package sync;

public class SyncHandle {
}
