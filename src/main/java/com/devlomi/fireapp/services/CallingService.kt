/*
 * Runs a voice or video call as a foreground Android service, driving the RtcEngine held by the
 * application and reporting every change to the UI as CallingViewState objects sent through
 * postViewEvent. A call is started either by onStartCommand, when a notification answers or
 * rejects an incoming call, or by CallBinder.handleStateEvent, which takes CallingAction commands
 * from the bound screen. Engine callbacks arrive on other threads and are re-posted to the main
 * looper before they touch the uid maps or the call state. startCall arms the no-answer timeout,
 * joins the channel and goes foreground. handleRemoteAnswer stops the timeout path and starts the
 * duration timer. Every way of ending a call funnels into terminateCall, which undoes all of this
 * and stops the service.
 */
package com.devlomi.fireapp.services

import io.reactivex.rxkotlin.addTo
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.devlomi.fireapp.activities.calling.CallingActivity
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.database.DataSnapshot
import call.agora.CallEndReason
import calling.CallInfo
import call.agora.CallState
import calls.CallType
import call.agora.CallEventListener
import callevents.CallingAction
import callevents.CallingViewState
import app.util.AudioRouteUtils
import app.util.CallActionType
import helpers.CallNotificationHelper
import app.util.ProximitySensor
import app.chat.support.ChatRepository as RealmRepository
import app.util.ServiceIntents
import app.util.ToneHelper
import io.agora.rtc.RtcEngine
import io.reactivex.rxkotlin.addTo
import io.agora.rtc.video.VideoEncoderConfiguration
import java.util.concurrent.TimeUnit
import app.status.CallsManager
import app.status.UserSession
import audio.ViewUtils
import video.VideoConfig

class CallingService : Service(), ProximitySensor.ProximityDelegate,
    AudioManager.OnAudioFocusChangeListener, CallEventListener {

    //reflect LOGIC here
    //change state -> postStateEvent (view) -> view updates UI

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * -1 means no id has been assigned yet. getNotificationId fills it in lazily, so every
     * notification for one call shares the same id. terminateCall sets it back to -1.
     */
    private var notificationId = -1
    /**
     * Once armed, this stays non-null until terminateCall clears it, so scheduleNoAnswerTimeout
     * can never arm a second timeout for the same call.
     */
    private var timeoutSubscription: io.reactivex.disposables.Disposable? = null
    private var channelName: String = ""
    private var eventState = UserSession()
    /**
     * Set once in onCreate. Other classes can read it but only the service assigns it.
     */
    var audioManager: AudioManager? = null
        private set
    /**
     * Maps each remote uid that joined to a flag. onRemoteUserJoined stores false. The Foreground,
     * Background and SyncState handlers treat true as that uid's video being off.
     */
    private var videoUids = HashMap<Int, Boolean>()
    /**
     * Holds the remote uids that answered. The first entry moves the call to ANSWERED. When the
     * map empties again in a one-to-one call, the call ends.
     */
    private val answeredUids = HashMap<Int, Boolean>()
    /**
     * Counted from whichever of startCall or the ANSWER intent arms the timeout first.
     */
    private val timeoutSeconds = 30L

    /**
     * Changed only through updateCallState. SyncState replays it to a newly bound screen.
     */
    private var callState = CallState.NONE
    private var callTimerSubscription: io.reactivex.disposables.Disposable? = null
    /**
     * terminateCall writes this to the stored call and then resets it to 0.
     */
    private var callDuration = 0L
    /**
     * Only true for video calls does Foreground or Background touch remote video streams.
     */
    private var isVideoCall: Boolean = false
    private var audioMuted: Boolean = false
    private var speakerOn: Boolean = false
    private var videoEnabled: Boolean = false
    private var inCall: Boolean = false
    private var incoming: Boolean = false

    /**
     * Set by the SetOnHold action. onFar only acquires the wake lock while this is true.
     */
    private var onHold: Boolean = false
    // set once a remote user answers
    private var remoteAnswered: Boolean = false

    /**
     * Set by startCall or by the ANSWER intent. Most end paths check it for null before notifying
     * the remote side.
     */
    private var currentCall: FireCall? = null
    private val callManager = CallsManager()
    private var proximityManager: ProximitySensor? = null
    var ringtonePlayer: ToneHelper? = null
        private set
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * The guard makes repeat calls no-ops. An incoming call answered from the notification
     * therefore keeps the deadline armed in onStartCommand when startCall runs later. When the
     * timer fires, the result goes to onNoAnswerTimeout.
     */
    private fun scheduleNoAnswerTimeout() {
        if (timeoutSubscription != null) return
        timeoutSubscription =
            io.reactivex.Completable.complete().delay(timeoutSeconds, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onNoAnswerTimeout() }, { ignoreTimeoutError(it) })
                .addTo(disposables)
    }

    /**
     * sendCallEnd skips conferences, so only one-to-one peers are told. The local call then ends
     * with NO_ANSWER, which also closes the screen and stops the service.
     */
    private fun onNoAnswerTimeout() {
        currentCall?.let { sendCallEnd(it.callId, it.user.uid, incoming) }
        endCall(CallEndReason.NO_ANSWER)
    }

    private fun ignoreTimeoutError(e: Throwable?) {

    }

    /**
     * Marks the call as active, then promotes the service to foreground with the ongoing-call
     * notification. It saves the call to Realm and requests audio focus. If currentCall is null,
     * only the in-call flag changes.
     */
    private fun startForegroundCall() {
        setInCall(true)
        currentCall?.let { m ->
            val notification =
                CallNotificationHelper(this).createCallNotification(m, getNotificationId())
            startForeground(getNotificationId(), notification)
            RealmRepository.getInstance().saveRealmObject(m)
            setAudioFocus(AudioManager.MODE_NORMAL)
        }

    }

    /**
     * The returned request is kept so that terminateCall can hand it to abandonFocus. It stays
     * null if audioManager is null.
     */
    private fun setAudioFocus(mode: Int) {
        audioFocusRequest = audioManager?.let {
            ViewUtils.requestFocus(
                it, this, mode, 1
            )
        }
    }

    /**
     * The sensor is used only for audio calls on the earpiece. Video calls return at once. With a
     * headset connected or the speaker on, nothing is started here.
     */
    private fun updateProximitySensor() {
        if (currentCall != null && currentCall!!.isVideo) return

        if (!AudioRouteUtils.isHeadsetConnected(audioManager) && !speakerOn) {
            proximityManager?.startListening()
        }
    }

    /**
     * This is the shared teardown for hang-up, reject, timeout, remote end, join or save errors,
     * onDestroy and task removal. It clears the remote maps and state, leaves the channel and
     * releases audio routing and focus. It then saves the duration, removes the notification and
     * the engine handler, and clears the timers. Finally it asks the screen to close and stops the
     * service. stopSelf can lead to onDestroy, which runs this method again.
     */
    private fun terminateCall() {
        videoUids.clear()
        answeredUids.clear()
        updateCallState(CallState.NONE)
        videoEnabled = false
        leaveAgoraChannel()
        setInCall(false)
        ringtonePlayer?.stopAll()
        setBluetoothSco(false)
        audioManager?.let { ViewUtils.abandonFocus(it, this, audioFocusRequest) }
        stopProximitySensor()
        // This must happen before callDuration is zeroed further down, or the stored duration
        // would always be 0.
        currentCall?.let {
            RealmRepository.getInstance().setCallDuration(it.callId, callDuration.toInt())
        }
        currentCall = null
        CallNotificationHelper(this).cancelNotification()
        // The next call gets a fresh notification id from getNotificationId.
        notificationId = -1
        myApp.removeEventHandler(this)
        callTimerSubscription?.dispose()
        timeoutSubscription?.dispose()
        callTimerSubscription = null
        timeoutSubscription = null
        callDuration = 0L
        disposables.dispose()
        // Sends the finish_calling_activity intent so the calling screen can close itself.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("finish_calling_activity"))
        stopForeground(true)
        stopSelf()
    }

    /**
     * Ended is posted before teardown so the screen learns the reason. The remote side is not
     * notified here; callers that must notify it call sendCallEnd first.
     */
    fun endCall(reason: CallEndReason) {
        postViewEvent(CallingViewState.Ended(reason))
        terminateCall()
    }

    private fun stopProximitySensor() {
        proximityManager?.releaseWakeLock()
        proximityManager?.stopListening()
    }

    /**
     * Re-acquires the wake lock when the phone moves away, but only while the call is on hold.
     */
    override fun onFar() {
        if (onHold) {
            proximityManager?.acquireWakeLock()
        }
    }

    /**
     * Once the phone is near, listening stops; updateProximitySensor or a later action must
     * restart it.
     */
    override fun onNear() {
        proximityManager?.stopListening()
    }

    /**
     * Each engine callback is re-posted to the main looper, so the uid maps, callState and view
     * events are only changed from the main thread.
     */
    override fun notifyUserOffline(uid: Int, reason: Int) {
        Handler(Looper.getMainLooper()).post { onRemoteUserLeft(uid) }
    }

    override fun notifyRemoteVideoState(uid: Int, elapsed: Int) {
        Handler(Looper.getMainLooper()).post { onRemoteUserJoined(uid) }
    }

    override fun notifyEvent(eventCode: Int, args: Array<Any?>) {
        Handler(Looper.getMainLooper()).post { onAgoraEvent(eventCode, args) }
    }

    override fun notifyUserJoined(uid: Int) {
        Handler(Looper.getMainLooper()).post { handleRemoteAnswer(uid) }
    }

    override fun notifyJoinChannel(channel: String?, uid: Int, elapsed: Int) {
        Handler(Looper.getMainLooper()).post { onRemoteStreamMuted(uid) }
    }

    /**
     * Returns true when every stored flag is true. An empty map also returns true, because the
     * loop never runs.
     */
    private fun allRemoteVideoOff(): Boolean {
        val values = videoUids.values
        for (b in values) {
            if (!b) return false
        }
        return true
    }

    /**
     * All UI updates go through this one call to org.greenrobot.eventbus.EventBus.getDefault().post.
     */
    fun postViewEvent(viewEvent: CallingViewState) {
        org.greenrobot.eventbus.EventBus.getDefault().post(viewEvent)
    }

    /**
     * Example: the first call gets an id from generateNotificationId and stores it. Later calls
     * return the stored id until terminateCall resets the field to -1.
     */
    private fun getNotificationId(): Int {
        if (notificationId == -1)
            notificationId = CallNotificationHelper.generateNotificationId()
        return notificationId
    }

    /**
     * Builds the encoder configuration from the given dimensions and frame rate. The bitrate is
     * passed as 0 and the orientation is fixed to portrait.
     */
    private fun setVideoEncoding(
        dimensions: VideoEncoderConfiguration.VideoDimensions,
        fps: VideoEncoderConfiguration.FRAME_RATE,
        bitrate: String?,
        orientation: String?
    ) {
        rtcEngine.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                dimensions,
                fps,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )
    }

    /**
     * Uses the VideoConfig defaults. startCall calls this before enableVideo.
     */
    private fun applyDefaultVideoConfig() {
        setVideoEncoding(VideoConfig.INSTANCE.videoDimensions, VideoConfig.INSTANCE.frameRate, null, null)
    }

    override fun onAudioFocusChange(i: Int) {

    }

    /**
     * The application object must be a MyApp, or this cast throws.
     */
    private val myApp: MyApp get() = this.application as MyApp

    private val channelHolder: CallInfo
        get() {
            // The !! throws NullPointerException if the application has not set callInfo before a
            // call starts.
            return myApp.callInfo!!
        }

    private val rtcEngine: RtcEngine
        get() {
            // Same precondition as for callInfo: rtcEngine must be set before any engine action
            // runs.
            return myApp.rtcEngine!!
        }

    /**
     * Returns the engine's join code. startCall treats 0 as success, and only then is the channel
     * recorded in the shared CallInfo. The first and third arguments are passed as null.
     */
    private fun joinChannel2(
        channel: String,
        uid: Int
    ): Int {
        channelName = channel
        val code = rtcEngine.joinChannel(null, channel, null, uid)
        if (code == 0) {
            channelHolder.channel = channel
        }
        return code
    }

    /**
     * The channel is cleared before leaving, and CallInfo is reset after the engine leaves.
     */
    private fun leaveAgoraChannel() {
        channelHolder.channel = null

        rtcEngine.leaveChannel()

        channelHolder.reset()
    }

    /**
     * Receives commands from the bound screen. Each action updates the service's flags and the
     * engine, then posts the matching view state so the UI mirrors the service. Actions that are
     * not listed are ignored.
     */
    inner class CallBinder : Binder() {
        fun handleStateEvent(stateEvent: CallingAction) {

            when (stateEvent) {
                is CallingAction.Start -> {
                    startCall(stateEvent.call, stateEvent.incoming)
                }
                is CallingAction.ToggleSpeaker -> {
                    // setSpeaker stores the new value first, so the check below sees the toggled
                    // state.
                    setSpeaker(!speakerOn)
                    if (speakerOn) {
                        postViewEvent(CallingViewState.SpeakerOn)
                    } else {
                        postViewEvent(CallingViewState.SpeakerOff)
                    }
                }
                is CallingAction.ToggleVideo -> {
                    // The local video stream is muted whenever the toggled flag is false.
                    videoEnabled = !videoEnabled
                    rtcEngine.muteLocalVideoStream(!videoEnabled)
                    if (videoEnabled) {
                        postViewEvent(CallingViewState.VideoOn)
                    } else {
                        postViewEvent(CallingViewState.VideoOff)
                    }
                }
                is CallingAction.HangUp -> {
                    // The remote peer is told before the local teardown, because endCall itself
                    // does not notify anyone.
                    if (currentCall != null)
                        sendCallEnd(currentCall!!.callId, currentCall!!.user.uid, incoming)
                    endCall(CallEndReason.LOCAL_HUNG_UP)
                }
                is CallingAction.ToggleMic -> {
                    audioMuted = !audioMuted
                    rtcEngine.muteLocalAudioStream(audioMuted)
                    postViewEvent(CallingViewState.AudioMuteChanged(audioMuted))
                }
                is CallingAction.Restart -> {
                    // Restarting treats the current call as incoming, so no progress tone plays
                    // and the outgoing call is not saved again.
                    if (currentCall == null) return
                    startCall(currentCall!!, true)
                }
                is CallingAction.SwitchCamera -> {
                    rtcEngine.switchCamera()
                }
                is CallingAction.RejectCall -> {
                    rejectCall()
                }
                is CallingAction.StopTone -> {
                    // Only an outgoing call's tone is stopped here. An incoming call's ringing
                    // keeps playing until the call is answered or ends.
                    if (!incoming) {
                        ringtonePlayer?.stopAll()
                    }
                }
                is CallingAction.Foreground -> {
                    // When the screen comes back, remote streams with flag false are unmuted and
                    // every uid is replayed. Example: with {7=false, 9=true}, only uid 7 is
                    // unmuted, but both uids get RemoteUserJoined and RemoteVideoState, with 7
                    // false and 9 true.
                    MyApp.callStatus.setForeground()
                    if (isVideoCall) {
                        for (uid in videoUids.keys) {
                            val muted = videoUids[uid] ?: continue
                            if (!muted) rtcEngine.muteRemoteVideoStream(uid, false)
                            postViewEvent(CallingViewState.RemoteUserJoined(uid))
                            postViewEvent(CallingViewState.RemoteVideoState(uid, muted))
                        }
                    }
                }
                is CallingAction.Background -> {
                    // While in the background, remote streams with flag false stop being received.
                    // Foreground undoes this for the same uids.
                    MyApp.callStatus.setBackground()
                    if (isVideoCall) {
                        for (uid in videoUids.keys) {
                            val muted = videoUids[uid] ?: continue
                            if (!muted) rtcEngine.muteRemoteVideoStream(uid, true)
                        }
                    }
                }
                is CallingAction.SetOnHold -> {
                    // Going on hold may start the proximity sensor, subject to
                    // updateProximitySensor's checks. Leaving hold always stops it and releases
                    // the wake lock.
                    onHold = stateEvent.value
                    if (onHold) {
                        updateProximitySensor()
                    } else {
                        stopProximitySensor()
                    }
                }
                is CallingAction.SyncState -> {
                    // Replays the whole service state in a fixed order so a newly bound screen can
                    // rebuild itself: call state, answer, local video, speaker, mic, then each
                    // remote uid.
                    postViewEvent(CallingViewState.StateChanged(callState))
                    // CallAnswered is replayed only for incoming calls where a remote user has
                    // answered.
                    if (incoming && remoteAnswered) {
                        postViewEvent(CallingViewState.CallAnswered)
                    }
                    if (videoEnabled) {
                        postViewEvent(CallingViewState.VideoStarted)
                        postViewEvent(CallingViewState.VideoOn)
                    } else {
                        postViewEvent(CallingViewState.VideoOff)
                    }
                    if (speakerOn) {
                        postViewEvent(CallingViewState.SpeakerOn)
                    } else {
                        postViewEvent(CallingViewState.SpeakerOff)
                    }
                    postViewEvent(CallingViewState.AudioMuteChanged(audioMuted))
                    for (uid in videoUids.keys) {
                        if (videoUids[uid] == false) {
                            postViewEvent(CallingViewState.RemoteUserJoined(uid))
                            postViewEvent(CallingViewState.RemoteVideoState(uid, false))
                        } else {
                            postViewEvent(CallingViewState.RemoteVideoState(uid, true))
                        }
                    }
                }
                else -> {
                }
            }

        }
    }

    /**
     * Every bind gets the same CallBinder instance, which is created when the service is
     * constructed.
     */
    override fun onBind(intent: Intent): IBinder {
        return binder

    }

    private val binder = CallBinder()

    /**
     * Handles two generic engine event codes and ignores all others. For the first code,
     * connection states 2 to 5 map to CONNECTING, CONNECTED, RECONNECTING and FAILED. Any other
     * value returns without changing the state.
     */
    private fun onAgoraEvent(eventCode: Int, args: Array<Any?>) {
        when (eventCode) {
            // args[0] holds the new connection state
            19 -> {
                val connectionState = args[0] as? Int
                val reason = args[1] as? Int
                connectionState?.let {
                    val state = when (it) {
                        2 -> CallState.CONNECTING
                        3 -> CallState.CONNECTED
                        4 -> CallState.RECONNECTING
                        5 -> CallState.FAILED
                        else -> return
                    }
                    updateCallState(state)
                }
            }
            6 -> {
                // Unlike the branch above, these casts are unchecked. A payload of other types
                // throws ClassCastException on the main thread.
                val uid = args[0] as Int
                val muted = args[1] as Boolean
                postViewEvent(CallingViewState.RemoteVideoState(uid, muted))
            }
        }
    }

    private fun onRemoteStreamMuted(uid: Int) {
        postViewEvent(CallingViewState.RemoteMuted(uid))
    }

    private fun ignoreListenError(e: Throwable?) {
    }

    /**
     * Order matters here. The state is set and the handler registered first, so early engine
     * events are handled. Video is configured before joining. The timeout is armed before the
     * join, so an unanswered call ends after 30 seconds. The service goes foreground even if the
     * join failed, and endCall then tears it down. An outgoing call also plays the progress tone
     * and is saved through CallsManager. A save error ends the call with ERROR.
     */
    fun startCall(fireCall: FireCall, incoming: Boolean) {
        MyApp.callStatus.setInCall(true)
        currentCall = fireCall
        this.incoming = incoming
        updateCallState(CallState.INITIATING)
        myApp.addEventHandler(this)
        channelName = fireCall.channel
        if (fireCall.isVideo) {
            videoEnabled = true
            isVideoCall = true
            applyDefaultVideoConfig()
            rtcEngine.enableVideo()
            postViewEvent(CallingViewState.VideoStarted)
        } else {
            rtcEngine.disableVideo()
        }
        // Video calls start on the speaker; audio calls start on the earpiece.
        speakerOn = fireCall.isVideo
        scheduleNoAnswerTimeout()
        val success = joinChannel2(channelName, channelHolder.uid)
        startForegroundCall()
        if (!incoming) {
            ringtonePlayer?.startProgressTone()

        }

        // 0 is the success code returned by joinChannel2. Any other code ends the call with ERROR.
        if (success == 0) {
            if (!incoming) {
                val s = if (fireCall.isConference) {
                    callManager.saveOutgoingConference(
                        fireCall,
                        fireCall.user.uid
                    ).subscribe({ ignoreSaveSuccess() }, { onSaveOutgoingError(it) })
                } else {
                    callManager.saveOutgoingCall(fireCall, fireCall.user.uid)
                        .subscribe({ ignoreListenSuccess() }, { onSaveError(it) })
                        .addTo(disposables)
                    //listen for remote hangup
                    callManager.listenForEnd(fireCall.callId, fireCall.user.uid, incoming)
                        .subscribe({ onRemoteHangUpSnapshot(it)}, { ignoreSaveError(it) })
                }
                s.addTo(disposables)

            }
        } else {
            endCall(CallEndReason.ERROR)
        }
    }

    private fun ignoreSaveError(e: Throwable) {

    }

    private fun ignoreListenSuccess() {

    }

    private fun onSaveError(e: Throwable) {
        endCall(CallEndReason.ERROR)
    }

    private fun ignoreSaveSuccess() {

    }

    private fun onSaveOutgoingError(e: Throwable) {
        endCall(CallEndReason.ERROR)
    }

    /**
     * Turning the speaker on stops the proximity sensor. Turning it off re-checks it, and it may
     * stay off for video calls or when a headset is connected.
     */
    fun setSpeaker(enabled: Boolean) {
        speakerOn = enabled
        rtcEngine.setEnableSpeakerphone(speakerOn)
        if (enabled) {
            stopProximitySensor()
        } else {
            updateProximitySensor()
        }
    }

    /**
     * Tears down any call still running when the service is destroyed.
     */
    override fun onDestroy() {
        terminateCall()
        super.onDestroy()
    }

    /**
     * The audio manager, proximity sensor and tone player are created before onStartCommand or
     * onBind can use them.
     */
    override fun onCreate() {
        super.onCreate()
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        proximityManager = ProximitySensor(this, this)
        ringtonePlayer = ToneHelper(this)
    }

    /**
     * Enabling starts SCO and leaves the mode at MODE_IN_CALL. Disabling stops SCO and returns to
     * MODE_NORMAL. The final mode is applied once, at the end.
     */
    private fun setBluetoothSco(enabled: Boolean) {
        val mode: Int
        if (enabled) {
            audioManager?.mode = AudioManager.MODE_NORMAL
            audioManager?.isBluetoothScoOn = true
            audioManager?.startBluetoothSco()
            mode = AudioManager.MODE_IN_CALL
        } else {
            audioManager?.isBluetoothScoOn = false
            audioManager?.stopBluetoothSco()
            mode = AudioManager.MODE_NORMAL
        }

        audioManager?.run {
            this.mode = mode
        }
    }

    companion object {
        /**
         * Builds the start intent for this service. onStartCommand reads only call-action-type and
         * call-id from it, then loads the call again from Realm by its id.
         */
        fun createIntent(context: Context, fireCall: FireCall, actionType: Int): Intent {
            val intent = Intent(context, CallingService::class.java)
            intent.putExtra("call-type", CallType.fromValue(fireCall.callType))
            intent.putExtra("call-direction", fireCall.type)
            intent.putExtra("call-id", fireCall.callId)
            intent.putExtra("uid", fireCall.user.uid)
            intent.putExtra("phone", fireCall.phoneNumber)
            intent.putExtra("is_video", fireCall.isVideo)
            intent.putExtra("call-action-type", actionType)//answer or reject
            return intent
        }
    }

    /**
     * A new uid starts with flag false. A uid that rejoins is reset to false.
     */
    private fun onRemoteUserJoined(uid: Int) {
        videoUids[uid] = false
        postViewEvent(CallingViewState.RemoteUserJoined(uid))
    }

    /**
     * All call state changes pass through here, so the screen is always told about them.
     */
    private fun updateCallState(state: CallState) {
        callState = state
        postViewEvent(CallingViewState.StateChanged(state))
    }

    /**
     * Does nothing when there is no current call or when the call is a conference. Otherwise it
     * uses the ids passed in, not those of currentCall. Conferences are declined through
     * declineGroupCall in rejectCall.
     */
    private fun sendCallEnd(
        callId: String,
        uid: String,
        incoming: Boolean
    ) {
        if (currentCall == null || currentCall!!.isConference) return

        this.let {
            ServiceIntents.endCall(it, callId, uid, incoming)
        }
    }

    /**
     * Mirrors the flag into MyApp.callStatus. onStartCommand checks that flag before accepting an
     * answer.
     */
    private fun setInCall(value: Boolean) {
        inCall = value
        MyApp.callStatus.setInCall(inCall)
    }

    /**
     * ANSWER loads the call by its id. If no call is active, it claims the in-call flag and opens
     * CallingActivity. It then shows the incoming notification in the foreground, rings only when
     * the ringer mode is normal, and arms the timeout. For one-to-one calls it also listens for
     * the caller ending the call. This path does not join the channel; startCall does. REJECT goes
     * to rejectCall. Intents without the action extra do nothing.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.hasExtra("call-action-type")) {

            val actionType = intent.getIntExtra("call-action-type", -1)
            val callId = intent.getStringExtra("call-id")
            when (actionType) {
                CallActionType.ANSWER -> {
                    val fireCall = RealmRepository.getInstance().getCall(callId)
                    if (fireCall != null) {
                        if (!MyApp.callStatus.isInCall()) {
                            MyApp.callStatus.setInCall(true)
                            currentCall = fireCall
                            incoming = true
                            val uid = fireCall.user.uid
                            val callId = fireCall.callId
                            val i = Intent(this, CallingActivity::class.java)
                            // Direction 4 is the value that onCallAnswered checks to record the
                            // answer.
                            i.putExtra("call-direction", 4)
                            i.putExtra("call-type", fireCall.callType)
                            i.putExtra("call-id", callId)
                            i.putExtra("uid", uid)
                            i.putExtra("phone", fireCall.phoneNumber)
                            i.putExtra("call-action-type", CallActionType.CONNECT)
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(i)

                            val notification: Notification = CallNotificationHelper(this)
                                .createIncomingNotification(fireCall, getNotificationId())

                            startForeground(getNotificationId(), notification)

                            ringtonePlayer?.let {
                                // The !! relies on onCreate having set audioManager.
                                if (audioManager!!.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                    setAudioFocus(AudioManager.MODE_NORMAL)

                                    it.playRingtone()
                                }
                            }
                            scheduleNoAnswerTimeout()
                            if (!fireCall.isConference) {
                                callManager.listenForEnd(fireCall.callId, fireCall.user.uid, incoming)
                                    .subscribe({ onRemoteRejectedSnapshot(it)}, { ignoreListenError(it) })
                                    .addTo(disposables)
                            }
                        }
                    }
                }
                CallActionType.REJECT -> {
                    rejectCall()
                }
            }
        }


        return 2
    }

    /**
     * Ends the call locally when the app's task is removed. The remote side is not notified on
     * this path.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        terminateCall()
    }

    /**
     * Posts LOCAL_REJECTED and notifies the remote side: conferences get a group decline,
     * one-to-one calls get a call end. It then tears down, and still tears down when there is no
     * current call.
     */
    private fun rejectCall() {
        if (currentCall != null) {
            postViewEvent(CallingViewState.Ended(CallEndReason.LOCAL_REJECTED))
            if (currentCall!!.isConference) {
                ServiceIntents.declineGroupCall(
                    this,
                    currentCall!!.callId,
                    currentCall!!.user.uid
                )
            } else {
                sendCallEnd(currentCall!!.callId, currentCall!!.user.uid, incoming)
            }
        }
        terminateCall()
    }

    /**
     * Only a snapshot that exists ends the call; other updates are ignored.
     */
    private fun onRemoteRejectedSnapshot(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            //rejected
            endCall(CallEndReason.REMOTE_REJECTED)
        }
    }

    /**
     * Same test as for a rejection, but the call ends as a remote hang-up.
     */
    private fun onRemoteHangUpSnapshot(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            //hang up
            endCall(CallEndReason.REMOTE_HUNG_UP)
        }
    }

    /**
     * Example: in a one-to-one call, remote uid 5 answered and then leaves. Both maps become
     * empty, so AllRemoteVideoOff is posted, and because the call is not a conference it ends with
     * REMOTE_HUNG_UP. In a conference the call continues.
     */
    private fun onRemoteUserLeft(uid: Int) {
        videoUids.remove(uid)
        answeredUids.remove(uid)
        postViewEvent(CallingViewState.RemoteUserLeft(uid))
        if (videoUids.isEmpty() || allRemoteVideoOff()) {
            postViewEvent(CallingViewState.AllRemoteVideoOff)
        }
        // If currentCall is null, the comparison is false and the call is not ended here.
        if (answeredUids.isEmpty() && currentCall?.isConference == false) {
            endCall(CallEndReason.REMOTE_HUNG_UP)
        }
    }

    /**
     * Only the first answering uid triggers ANSWERED and onCallAnswered, because the empty check
     * runs before the uid is added. Later answers are only recorded.
     */
    private fun handleRemoteAnswer(uid: Int) {
        remoteAnswered = true
        if (answeredUids.isEmpty()) {
            updateCallState(CallState.ANSWERED)
            onCallAnswered()
        }
        answeredUids[uid] = true
    }

    /**
     * Stops the no-answer path, posts CallStarted, and starts the per-second timer if none exists.
     * It also stops the tones, routes audio to Bluetooth SCO when connected, and marks the call
     * active. For answered incoming calls it records the answer through CallsManager, updates the
     * stored call and replaces the notification under the same id.
     */
    private fun onCallAnswered() {
        timeoutSubscription?.dispose()
        postViewEvent(CallingViewState.CallStarted)
        if (callTimerSubscription == null) {
            callTimerSubscription =
                io.reactivex.Observable.interval(1L, TimeUnit.SECONDS)
                    .subscribe({ onTimerTick(it) }, { ignoreTimerError(it) })
                    .addTo(disposables)
        }
        ringtonePlayer?.stopAll()

        if (AudioRouteUtils.isBluetoothConnected(audioManager)) {
            setBluetoothSco(true)
        }
        setInCall(true)
        currentCall?.run {
            // direction 4 is the one sent to CallingActivity for an answered incoming call
            if (type == 4) {
                if (isConference) {
                    callManager.markConferenceAnswered(callId, user.uid)
                } else {
                    callManager.markCallAnswered(callId, user.uid, true)
                }
                RealmRepository.getInstance().setCallStatus(callId)
                val builder =
                    CallNotificationHelper(this@CallingService)
                val notification = builder.createCallNotification(this, getNotificationId())
                builder.notify(getNotificationId(), notification)

            }
        }
    }

    /**
     * Keeps the seconds since the answer for terminateCall; the tick value is forwarded to the
     * view unchanged.
     */
    private fun onTimerTick(duration: Long) {
        // The interval counts from 0, one second after the answer.
        callDuration = duration + 1
        postViewEvent(CallingViewState.Tick(duration))
    }

    private fun ignoreTimerError(e: Throwable) {

    }
}
