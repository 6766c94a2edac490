package callevents

import android.view.SurfaceView
import com.devlomi.fireapp.model.realms.FireCall

/**
 * What the calling screen asks of CallingService, through CallBinder.handleStateEvent.
 */
sealed class CallingAction {
    class Start(val call: FireCall, val incoming: Boolean) : CallingAction()
    object Restart : CallingAction()
    object SyncState : CallingAction()
    object HangUp : CallingAction()
    object RejectCall : CallingAction()
    object ToggleSpeaker : CallingAction()
    object ToggleMic : CallingAction()
    object ToggleVideo : CallingAction()
    object SwitchCamera : CallingAction()
    object StopTone : CallingAction()
    object Foreground : CallingAction()
    object Background : CallingAction()
    class SetOnHold(val value: Boolean) : CallingAction()
    class AddRemoteView(val uid: Int, val view: SurfaceView) : CallingAction()
}
