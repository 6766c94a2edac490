package callevents

import android.view.SurfaceView
import call.agora.CallEndReason
import call.agora.CallState

/**
 * What CallingService tells the calling screen, posted on EventBus.
 */
sealed class CallingViewState {
    class StateChanged(val state: CallState) : CallingViewState()
    class Ended(val reason: CallEndReason) : CallingViewState()
    object CallStarted : CallingViewState()
    object CallAnswered : CallingViewState()
    object Incoming : CallingViewState()
    class Tick(val duration: Long) : CallingViewState()
    class StatusText(val stringRes: Long) : CallingViewState()
    object SpeakerOn : CallingViewState()
    object SpeakerOff : CallingViewState()
    class AudioMuteChanged(val muted: Boolean) : CallingViewState()
    object VideoStarted : CallingViewState()
    object VideoOn : CallingViewState()
    object VideoOff : CallingViewState()
    class RemoteUserJoined(val uid: Int) : CallingViewState()
    class RemoteUserLeft(val uid: Int) : CallingViewState()
    class RemoteVideoState(val uid: Int, val muted: Boolean) : CallingViewState()
    class RemoteMuted(val uid: Int) : CallingViewState()
    class RemoteViewReady(val uid: Int, val view: SurfaceView) : CallingViewState()
    object AllRemoteVideoOff : CallingViewState()
}
