/*
 * Told the soft keyboard's height (0 when closed) and the screen's height whenever it changes.
 */
package keyboard;

public interface KeyboardOffsetListener {

    void onKeyboardHeightChanged(int height, int screenHeight);
}
