/*
 * What the main screen's list tabs ask of the screen that hosts them: move the floating button
 * when selection raises the list, start a selection action mode, open the status camera.
 */
package callbacks

import android.view.ActionMode

interface ChatListCallbacks {
    fun adjustFabPosition(raised: Boolean)

    fun startSelectionMode(callback: ActionMode.Callback)

    fun openStatusCamera()
}
