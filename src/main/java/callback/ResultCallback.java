/*
 * Answers whether a request (such as spending reward points) went through.
 */
package callback;

public interface ResultCallback {

    void onResult(boolean success);
}
