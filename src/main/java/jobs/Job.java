/*
 * A job the chat screen keeps a field for; the screen never starts one, so nothing more is asked
 * of it.
 */
package jobs;

public class Job {
}
