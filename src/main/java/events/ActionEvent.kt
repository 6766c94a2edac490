/*
 * What the main screen's view model asks its screen to do: handle an activity result, or refresh.
 */
package events

import android.content.Intent

sealed class ActionEvent {
    class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?) : ActionEvent()
    class Refresh : ActionEvent()
}
