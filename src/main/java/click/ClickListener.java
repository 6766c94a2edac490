/*
 * Callback invoked with no arguments when a click occurs.
 */
package click;

public interface ClickListener {

    void onClick();
}
