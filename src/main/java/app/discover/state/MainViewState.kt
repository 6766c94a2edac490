/*
 * What the main screen's view model tells its screen: an activity result to hand on, or that a
 * status fetch finished.
 */
package app.discover.state

import android.content.Intent

sealed class MainViewState {
    class ActivityResultState(val requestCode: Int, val resultCode: Int, val data: Intent) : MainViewState()
    class LoadingState : MainViewState()
}
