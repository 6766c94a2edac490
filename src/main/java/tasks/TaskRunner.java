/*
 * The chat screen's field for background tasks; nothing is called on it.
 */
package tasks;

public class TaskRunner {
}
