/*
 * Runs the in-call screen for voice, video and conference calls. It starts and binds
 * CallingService, then sends taps, key presses and lifecycle events to it as CallingAction objects
 * through the binder. CallingViewState events arriving over EventBus while the activity is started
 * reach updateState, which changes buttons, labels and video views. Intent extras set the call
 * type and direction, and which first action runs once the service connects. Video goes through
 * the shared RtcEngine: one local preview SurfaceView in a draggable frame, and one SurfaceView
 * per remote uid in a grid.
 */
package com.devlomi.fireapp.activities.calling

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import audio.CallAudioHelper
import app.base.BaseActivity
import call.agora.CallState
import calls.CallType
import callevents.CallingAction
import callevents.CallingViewState
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.services.CallingService
import com.devlomi.fireapp.utils.MyApp
import com.devlomi.fireapp.views.CallingGridLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.town.chat.R
import extensions.unbindCallService
import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.reactivex.rxkotlin.addTo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.status.GroupManager
import app.status.UserSession
import app.util.CallActionType
import app.chat.support.ChatRepository as RealmRepository
import app.util.TextUtils2
import java.util.UUID

/**
 * Acts as its own ServiceConnection, so the service binding and the first call action both finish
 * in onServiceConnected. That callback comes after onCreate has read the intent.
 */
class CallingActivity : BaseActivity(), ServiceConnection {

    /**
     * Size of the local preview frame, taken on its first pre-draw. Together with
     * constraintWidth/Height it sets the drag limits in dragLocalView. It stays 0 until measured.
     */
    private var localViewWidth = 0

    private var localViewHeight = 0

    /**
     * Size of the root ConstraintLayout. With a 1080 px container and a 300 px frame, the largest
     * x a drag accepts is 780.
     */
    private var constraintWidth = 0

    private var constraintHeight = 0

    /**
     * Frame position saved when a drag ends. switchLayout puts the frame back there after a
     * constraint set moves it. A value of 0 is treated as never dragged.
     */
    private var dragLastX = 0f

    private var dragLastY = 0f

    /**
     * Offset from the finger to the frame's origin, recorded on ACTION_DOWN. Because of it the
     * frame moves with the finger instead of snapping its corner under it.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f

    /**
     * Read from the "call-direction" extra, or -1 when that extra is absent.
     */
    private var callDirection = 0

    private var callType = CallType.VOICE

    /**
     * Found in Realm by uid. When it is null, bindCallUser fetches the user remotely and
     * downloadProperUserPhotoIfNeeded does nothing.
     */
    private var currentUser: User? = null

    private var uid: String? = null
    private var phone: String? = null

    /**
     * Used to find the stored FireCall when answering, and to link a remotely fetched user to the
     * call.
     */
    private var callId: String? = null


    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. While it is null,
     * dispatchAction drops every action.
     */
    private var serviceBinder: CallingService.CallBinder? = null

    private var localSurfaceView: SurfaceView? = null

    /**
     * Listens for the local "finish_calling_activity" broadcast; registered in onCreate and
     * unregistered in onDestroy.
     */
    private var finishReceiver: BroadcastReceiver? = null

    /**
     * Keyed by remote RTC uid. The Boolean records whether that user's video is muted. Only
     * addRemoteView adds entries.
     */
    private val remoteViews = HashMap<Int, Pair<SurfaceView, Boolean>>()

    /**
     * First action from the intent, run in onServiceConnected once the binder is available.
     */
    private var callActionType = CallActionType.NONE

    private val groupManager = GroupManager()


    lateinit var localViewGroup: FrameLayout

    /**
     * These getters read the application again on every access. rtcEngine and callInfo can be
     * null, so every use goes through a safe call.
     */
    private val myApp: MyApp
        get() = application as MyApp

    private val rtcEngine
        get() = myApp.rtcEngine

    private val callInfo
        get() = myApp.callInfo


    private lateinit var imgUser: ImageView
    private lateinit var tvUsername: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvCallType: TextView


    private lateinit var btnAnswer: FloatingActionButton
    private lateinit var btnReject: FloatingActionButton
    private lateinit var btnHangup: FloatingActionButton
    private lateinit var btnSpeaker: ImageButton
    private lateinit var btnMic: ImageButton
    private lateinit var btnVideo: ImageButton
    private lateinit var btnFlipCamera: ImageButton


    private lateinit var constraint: ConstraintLayout

    private lateinit var bottomHolder: ImageView


    /**
     * Removes the preview surface and hides its frame. showVideoCallUi adds the surface back later
     * if it has no parent.
     */
    private fun clearLocalView() {
        localViewGroup.removeAllViews()
        localViewGroup.visibility = View.GONE
    }
    /**
     * The grid is hidden only when the last tracked remote uid is gone. Muted entries still count
     * as present.
     */
    private fun removeRemoteView(remoteUid: Int) {
        remoteViews.remove(remoteUid)

        findViewById<CallingGridLayout>(R.id.remote_view).removeGridView(remoteUid)

        if (remoteViews.isEmpty()) {
            findViewById<CallingGridLayout>(R.id.remote_view).visibility = View.GONE
        }
    }

    /**
     * Returns early for a known uid, so a repeated join event creates no second surface. Otherwise
     * it makes a renderer view, binds it to the engine for that uid, tells the service, records
     * the uid as unmuted and shows the grid.
     */
    private fun addRemoteView(remoteUid: Int) {
        if (remoteViews.containsKey(remoteUid)) {
            return
        }

        val remoteSurfaceView = RtcEngine.CreateRendererView(applicationContext).apply {
            setZOrderOnTop(true)
            setZOrderMediaOverlay(true)
        }

        rtcEngine?.setupRemoteVideo(
            VideoCanvas(
                remoteSurfaceView,
                4,
                remoteUid
            )
        )

        dispatchAction(CallingAction.AddRemoteView(remoteUid, remoteSurfaceView))

        remoteViews[remoteUid] = Pair(remoteSurfaceView, false)

        addRemoteViewToGrid(remoteUid, remoteSurfaceView)
        findViewById<CallingGridLayout>(R.id.remote_view).visibility = View.VISIBLE
    }

    /**
     * The parent check matters: adding a view that already has a parent throws
     * IllegalStateException. The speaker button is made INVISIBLE rather than GONE, so the button
     * row keeps its spacing.
     */
    private fun showVideoCallUi() {
        setButtonActive(btnVideo, true)
        localViewGroup.visibility = View.VISIBLE
        if (localSurfaceView != null && localSurfaceView?.parent == null) {
            localViewGroup.addView(localSurfaceView)
        }
        btnSpeaker.visibility = View.INVISIBLE
        btnFlipCamera.visibility = View.VISIBLE
    }

    /**
     * INITIATING also switches to hang-up-only controls. Any state not listed clears the status
     * text.
     */
    private fun setStatusText(state: CallState) {
        val statusText = when (state) {
            CallState.INITIATING -> {
                setIncomingControls(true)
                getString(R.string.initiating)
            }

            CallState.CONNECTING -> getString(R.string.connecting)
            CallState.CONNECTED -> getString(R.string.waiting_for_answer)
            CallState.FAILED -> getString(R.string.failed)
            CallState.RECONNECTING -> getString(R.string.reconnecting)
            CallState.ANSWERED -> getString(R.string.answered)
            else -> ""
        }
        tvStatus.text = statusText

    }

    /**
     * A null background removes the highlight. Speaker, mic and video buttons all show on/off
     * state this way.
     */
    private fun setButtonActive(view: View, active: Boolean) {
        view.background = if (active) ContextCompat.getDrawable(this@CallingActivity, R.drawable.active_icon_bg) else null
    }

    override val isSyncEnabled = false

    /**
     * The order matters. Lock-screen flags are set before the content view. bindViews must run
     * before any view is used. extractIntentParams must come before callTypeLabel and
     * bindCallUser, which read callType and uid. bindCallUser fills currentUser, which the photo
     * download then needs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupLockScreenWindow()
        setContentView(R.layout.activity_phone_call)
        bindViews()
        startCallingService()
        extractIntentParams()
        tvCallType.text = callTypeLabel
        bindCallUser()
        // direction 1 is an outgoing call: only the hang-up button is shown
        val outgoingCall = callDirection == 1
        setIncomingControls(outgoingCall)
        setupButtonListeners()
        listenToConstraintLayout()
        downloadProperUserPhotoIfNeeded()
        localViewGroup.visibility =
            if (isVideoCall()) View.VISIBLE else View.GONE
        updateButtonVisibility()
        measureOnPreDraw()
        localViewGroup.setOnTouchListener(::dragLocalView)
        // The broadcast stops local video and restores audio through endCall, then closes the
        // screen.
        finishReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                endCall()
                finish()
            }
        }
        val intentFilter =
            IntentFilter("finish_calling_activity")
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver!!, intentFilter)
    }

    /**
     * Volume keys go back to the system stream, the camera preview stops and CallAudioHelper
     * restores audio settings. The uid fallback of 0 has no effect here, because
     * configureLocalVideo ignores uid when disabling.
     */
    private fun endCall() {
        volumeControlStream = AudioManager.STREAM_SYSTEM
        configureLocalVideo(false, null, callInfo?.localUid ?: 0)
        CallAudioHelper.restore(this)
    }

    /**
     * Example: frame at x=100 and finger at rawX=150 give an offset of -50; moving the finger to
     * 220 gives x=170. If x leaves the range 0 to constraintWidth minus localViewWidth, only y is
     * applied, and only when y is in range. If y leaves its range, only x is applied.
     * Otherwise both move. Zero-duration animations place the frame at once. Returning true
     * consumes the gesture, so MOVE and UP events keep arriving.
     */
    private fun dragLocalView(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchOffsetX = view.x - event.rawX
                touchOffsetY = view.y - event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                val x = event.rawX + touchOffsetX
                val y = event.rawY + touchOffsetY

                if (x < 0 || x > constraintWidth - localViewWidth) {

                    if (y >= 0 && y < constraintHeight - localViewHeight) {
                        view.animate()
                            .y(y)
                            .setDuration(0)
                            .start()
                    }

                } else if (y < 0f || y > constraintHeight - localViewHeight) {
                    if (x >= 0 && x < constraintWidth - localViewWidth) {
                        view.animate()
                            .x(x)
                            .setDuration(0)
                            .start()
                    }
                } else {
                    view.animate()
                        .x(x)
                        .y(y)
                        .setDuration(0)
                        .start()
                }
            }

            MotionEvent.ACTION_UP -> {
                dragLastX = view.x
                dragLastY = view.y
            }
        }
        return true
    }

    /**
     * Unbinding uses applicationContext, the same context used to bind. A binding must be released
     * through the context that made it.
     */
    override fun onDestroy() {
        configureLocalVideo(false, null, callInfo?.localUid ?: 0)
        applicationContext.unbindCallService(this)
        finishReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * The service is started as well as bound, so it keeps running after this activity unbinds.
     * BIND_AUTO_CREATE creates the service if it is not already running.
     */
    private fun startCallingService() {
        val serviceIntent = Intent(this, CallingService::class.java)
        startService(serviceIntent)
        applicationContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)
    }

    /**
     * Runs the intent's first action. An outgoing call gets a FireCall with direction 1 under the
     * "call-id" extra (a new random id without one) on a new random channel, and an empty string
     * if there is no phone. Answering needs a FireCall
     * already stored under callId; if there is none, nothing is sent. CONNECT and RESUME only ask
     * the service to connect.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        if (CallingService::class.java.name == name.className) {
            serviceBinder = service as CallingService.CallBinder
            when (callActionType) {
                CallActionType.START_CALL -> {
                    val callId = UUID.randomUUID().toString()
                    val call = FireCall(
                        this.callId ?: callId,
                        currentUser,
                        1,
                        System.currentTimeMillis(),
                        phone ?: "",
                        isVideoCall(),
                        callType.value,
                        callId
                    )
                    dispatchAction(CallingAction.Start(call, incoming = false))
                }

                CallActionType.ANSWER -> {
                    val fireCall =
                        RealmRepository.getInstance().getCall(this.callId) ?: return
                    dispatchAction(CallingAction.Start(fireCall, incoming = true))
                }

                CallActionType.HANG_UP -> dispatchAction(CallingAction.HangUp)

                CallActionType.CONNECT, CallActionType.RESUME -> {

                    dispatchAction(CallingAction.SyncState)
                }

                else -> Unit
            }
        }
    }

    /**
     * Only drops the binder. Actions sent after this point are ignored until the service connects
     * again.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        if (CallingService::class.java.name == name.className) {
            serviceBinder = null
        }
    }

    private fun dispatchAction(action: CallingAction) {
        serviceBinder?.handleStateEvent(action)
    }

    /**
     * The service is told about the key, and returning false leaves the key unconsumed so normal
     * volume handling still runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            dispatchAction(CallingAction.StopTone)
            false
        } else super.onKeyDown(keyCode, event)

    }

    /**
     * Only the action extra is read. callId is not refreshed, so answering looks up the call id
     * from the first intent. Other action types, or a missing extras bundle, do nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val callActionType = intent.extras?.getInt("call-action-type")
            when (callActionType) {
                CallActionType.HANG_UP -> {
                    dispatchAction(CallingAction.HangUp)
                }

                CallActionType.ANSWER -> {
                    val fireCall =
                        RealmRepository.getInstance().getCall(this.callId)
                    fireCall?.let { dispatchAction(CallingAction.Start(it, incoming = true)) }
                }
            }
        }
    }

    /**
     * Registering before ActivityStarted means any state posted in reply can already reach
     * updateState. onStop mirrors this: it notifies the service first, then unregisters, so no
     * view states arrive while the activity is stopped.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        dispatchAction(CallingAction.Foreground)
    }

    override fun onStop() {
        super.onStop()
        dispatchAction(CallingAction.Background)
        EventBus.getDefault().unregister(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        dispatchAction(CallingAction.SetOnHold(hasFocus))
    }

    /**
     * Each doOnPreDraw runs once, when the view has its laid-out size. Until then the drag limits
     * are computed from zeros.
     */
    private fun measureOnPreDraw() {
        constraint.doOnPreDraw {
            constraintWidth = it.width
            constraintHeight = it.height
        }
        localViewGroup.doOnPreDraw {
            localViewWidth = it.width
            localViewHeight = it.height
        }
    }

    /**
     * Enabling binds the given surface with hidden render mode, turns on local capture and starts
     * the preview. Disabling only stops the preview. surfaceView and uid are unused on that path.
     */
    private fun configureLocalVideo(enable: Boolean, surfaceView: SurfaceView?, uid: Int) {

        if (enable) {
            rtcEngine?.setupLocalVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid))
            rtcEngine?.enableLocalVideo(true)
            rtcEngine?.startPreview()
        } else {
            rtcEngine?.stopPreview()
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so this method can change views
     * directly. The controls are hang-up-only in the Incoming, Answered and Connected states.
     * Answered and Connected switch the volume keys to the call stream, and Answered also relabels
     * video calls. RemoteViewReady adds a tile to the grid without recording it in remoteViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateState(callingViewState: CallingViewState) {
        when (callingViewState) {
            is CallingViewState.StatusText -> {
                tvStatus.text =
                    getString(callingViewState.stringRes.toInt())
            }

            is CallingViewState.Ended -> {
                endCall()
            }

            is CallingViewState.Incoming -> {
                setIncomingControls(true)
            }

            is CallingViewState.CallAnswered -> {
                volumeControlStream = AudioManager.STREAM_VOICE_CALL
                setIncomingControls(true)
                if (isVideoCall())
                    updateCallTypeLabel()
                updateButtonVisibility()
            }

            is CallingViewState.CallStarted -> {
                volumeControlStream = AudioManager.STREAM_VOICE_CALL
                setIncomingControls(true)
                updateButtonVisibility()
            }

            is CallingViewState.RemoteViewReady -> {
                addRemoteViewToGrid(callingViewState.uid, callingViewState.view)
            }

            is CallingViewState.AllRemoteVideoOff -> {
                findViewById<CallingGridLayout>(R.id.remote_view).visibility = View.GONE
            }

            is CallingViewState.SpeakerOn -> {
                activateSpeaker()
            }

            is CallingViewState.SpeakerOff -> {
                deactivateSpeaker()
            }

            is CallingViewState.AudioMuteChanged -> {
                setButtonActive(btnMic, callingViewState.muted)
            }

            is CallingViewState.VideoOff -> {
                switchToVoiceUi()
            }

            is CallingViewState.VideoOn -> {
                showVideoCallUi()
            }

            is CallingViewState.RemoteUserJoined -> {
                addRemoteView(callingViewState.uid)
            }

            is CallingViewState.RemoteUserLeft -> {
                removeRemoteView(callingViewState.uid)
            }

            is CallingViewState.RemoteVideoState -> {
                setRemoteVideoMuted(callingViewState.uid, callingViewState.muted)
            }

            is CallingViewState.VideoStarted -> {

                startLocalPreview()
            }

            is CallingViewState.StateChanged -> {
                setStatusText(callingViewState.state)
            }

            else -> {}
        }
    }

    private fun activateSpeaker() {
        setButtonActive(btnSpeaker, true)
    }

    private fun deactivateSpeaker() {
        setButtonActive(btnSpeaker, false)
    }

    /**
     * Each button only sends an action. No button changes the UI itself; highlight and visibility
     * change only when updateState handles the resulting state.
     */
    private fun setupButtonListeners() {
        btnAnswer.setOnClickListener {
            dispatchAction(CallingAction.Restart)
        }
        btnReject.setOnClickListener {
            dispatchAction(CallingAction.RejectCall)
        }
        btnHangup.setOnClickListener {
            dispatchAction(CallingAction.HangUp)
        }
        btnSpeaker.setOnClickListener {
            dispatchAction(CallingAction.ToggleSpeaker)
        }
        btnMic.setOnClickListener {
            dispatchAction(CallingAction.ToggleMic)
        }
        btnFlipCamera.setOnClickListener {
            dispatchAction(CallingAction.SwitchCamera)
        }

        btnVideo.setOnClickListener {
            dispatchAction(CallingAction.ToggleVideo)
        }
    }

    /**
     * A tap on the background switches layouts only while the engine is connected and the call is
     * video. The bottomHolder's visibility shows which layout is current: when it is visible, the
     * alternate layout is applied.
     */
    private fun listenToConstraintLayout() {
        constraint.setOnClickListener {
            if (rtcEngine?.connectionState != Constants.CONNECTION_STATE_CONNECTED
            ) {
                return@setOnClickListener
            }
            if (isVideoCall()) {
                switchLayout(bottomHolder.visibility == View.VISIBLE)
            }
        }
    }

    /**
     * Each call creates a new renderer view and binds it to the engine with uid 0 before adding it
     * to the frame. It then shows the video controls and hides the speaker button.
     */
    private fun startLocalPreview() {
        localSurfaceView = RtcEngine.CreateRendererView(baseContext)
        configureLocalVideo(true, localSurfaceView, 0)
        if (localSurfaceView?.parent == null) {
            localSurfaceView?.setZOrderMediaOverlay(true)
            localSurfaceView?.setZOrderOnTop(true)
            localViewGroup.addView(localSurfaceView)
        }
        setButtonActive(btnVideo, true)
        localViewGroup.visibility = View.VISIBLE
        btnFlipCamera.visibility = View.VISIBLE
        btnVideo.visibility = View.VISIBLE
        btnSpeaker.visibility = View.INVISIBLE
    }

    /**
     * For voice calls the video and flip buttons are removed. For video calls the speaker is
     * marked active but its button is hidden. Both labels fill the format string with the app
     * name.
     */
    private fun updateCallTypeLabel() {
        val isVideoCall = isVideoCall()

        if (!isVideoCall) {
            btnVideo.visibility = View.GONE
            btnFlipCamera.visibility = View.GONE
            val text = String.format(
                getString(R.string.fireapp_voice_call),
                getString(R.string.app_name)
            )
            tvCallType.text = text
        } else {
            activateSpeaker()
            btnSpeaker.visibility = View.INVISIBLE
            val text = String.format(
                getString(R.string.fireapp_video_call),
                getString(R.string.app_name)
            )
            tvCallType.text = text
            setButtonActive(btnVideo, true)
        }
    }

    /**
     * Missing extras become null strings, a voice call type, direction -1 and CallActionType.NONE.
     */
    private fun extractIntentParams() {
        uid = intent.getStringExtra("uid")
        phone = intent.getStringExtra("phone")
        callType = CallType.fromValue(intent.getIntExtra("call-type", CallType.VOICE.value))
        callDirection = intent.getIntExtra("call-direction", -1)
        callId = intent.getStringExtra("call-id")
        callActionType = intent.getIntExtra("call-action-type", CallActionType.NONE)
    }

    /**
     * When the user is stored locally, the name and photo show at once; a local photo file is used
     * before the thumbnail URL. Otherwise the phone number is shown, then the group or user is
     * fetched by uid. On success the user is linked to the call with setCallUser and the name is
     * updated. Errors are ignored. A missing uid stops after the phone is shown.
     */
    private fun bindCallUser() {

        currentUser = RealmRepository.getInstance().getUserByUid(uid)
        val user = currentUser
        if (user != null) {
            tvUsername.text = user.properUserName
            tvStatus.setText(R.string.connecting)
            val requestBuilder: RequestBuilder<Drawable>
            if (user.userLocalPhoto != null) {
                requestBuilder = Glide.with(this@CallingActivity).load(user.userLocalPhoto)
            } else {
                requestBuilder = Glide.with(this@CallingActivity).load(user.thumbImg)
            }
            requestBuilder.into(imgUser)

        } else {
            phone?.let { tvUsername.text = it }
            val uid = this.uid ?: return
            val disposable = if (callType.isGroup()) {
                groupManager.fetchAndCreate(uid).subscribe({ user ->
                    if (user != null) {
                        RealmRepository.getInstance().setCallUser(uid, callId)
                        tvUsername.text = user.properUserName
                    }
                }, {})
            } else {
                UserSession.fetchUser(uid).subscribe({ user ->
                    if (user != null) {
                        RealmRepository.getInstance().setCallUser(uid, callId)
                        tvUsername.text = user.properUserName
                    }
                }, {})
            }
            disposable.addTo(disposables)
        }
    }

    /**
     * Only a locally found user is checked. A returned URL replaces the photo that bindCallUser
     * loaded.
     */
    private fun downloadProperUserPhotoIfNeeded() {
        val user = currentUser ?: return
        val disposable = UserSession.checkAndDownloadUserPhoto(user).subscribe({ res ->
            if (res?.url != null) {
                val requestBuilder = Glide.with(this@CallingActivity)
                    .load(res.url)
                requestBuilder.into(imgUser)
            }
        }, {})
        disposable.addTo(disposables)
    }


    /**
     * A new remote tile also brings back the video and flip-camera buttons.
     */
    private fun addRemoteViewToGrid(
        remoteId: Int,
        remoteSurfaceView: SurfaceView,
    ) {

        findViewById<CallingGridLayout>(R.id.remote_view).addGridView(remoteId, remoteSurfaceView)
        btnVideo.visibility = View.VISIBLE
        btnFlipCamera.visibility = View.VISIBLE
    }

    /**
     * Both layouts are cloned from their XML on every call. A constraint set puts the local frame
     * back to its XML position, so the saved drag position is applied again afterwards. Cloned
     * sets also carry layout-defined visibility, so returning to the main layout recomputes the
     * buttons and shows hang-up.
     */
    private fun switchLayout(isHidden: Boolean) {
        val layout1 = ConstraintSet().also {
            it.clone(this, R.layout.activity_phone_call)
        }
        val layout2 = ConstraintSet().also {
            it.clone(this, R.layout.activity_phone_call_alt)
        }
        val transition = androidx.transition.ChangeBounds().also { it.setDuration(200) }
        androidx.transition.TransitionManager.beginDelayedTransition(constraint, transition)
        (if (isHidden) layout2 else layout1).applyTo(constraint)
        when {
            dragLastX != 0f ->

                localViewGroup.setX(dragLastX)
        }
        when {
            dragLastY != 0f -> localViewGroup.setY(dragLastY)
        }
        if (!isHidden) {
            updateButtonVisibility()
            btnHangup.visibility = View.VISIBLE
        }
    }

    /**
     * INVISIBLE keeps a button's space in the row, while GONE removes it. For voice calls the
     * video button is GONE and the flip button INVISIBLE.
     */
    private fun updateButtonVisibility() {
        val isVideoCall = isVideoCall()

        if (isVideoCall) {
            btnSpeaker.visibility = View.INVISIBLE
            btnFlipCamera.visibility = View.VISIBLE
            btnVideo.visibility = View.VISIBLE
        } else {
            btnSpeaker.visibility = View.VISIBLE
            btnFlipCamera.visibility = View.INVISIBLE
            btnVideo.visibility = View.GONE
        }
    }

    /**
     * Conference video counts as video; CONFERENCE_VOICE and any other type count as voice.
     */
    private fun isVideoCall(): Boolean = callType == CallType.VIDEO || callType == CallType.CONFERENCE_VIDEO


    // true hides answer/reject and shows only the hang-up button
    private fun setIncomingControls(incoming: Boolean) {
        if (incoming) {
            btnReject.visibility = View.GONE
            btnAnswer.visibility = View.GONE
            btnHangup.visibility = View.VISIBLE
        } else {
            btnReject.visibility = View.VISIBLE
            btnAnswer.visibility = View.VISIBLE
            btnHangup.visibility = View.GONE
        }
    }

    /**
     * Recomputed on every read. Video, conference video and conference voice each have their own
     * string, and every other type gets the voice label.
     */
    private val callTypeLabel: String
        get() = when (callType) {
            CallType.VIDEO -> String.format(
                getString(R.string.fireapp_video_call),
                getString(R.string.app_name)
            )

            CallType.CONFERENCE_VIDEO -> String.format(
                getString(R.string.fireapp_conference_video_call),
                getString(R.string.app_name)
            )

            CallType.CONFERENCE_VOICE -> String.format(
                getString(R.string.fireapp_conference_voice_call),
                getString(R.string.app_name)
            )

            else -> String.format(
                getString(R.string.fireapp_voice_call),
                getString(R.string.app_name)
            )
        }

    /**
     * On API 27 and later the activity methods and a keyguard-dismiss request are used; older
     * versions use combined window flags. FLAG_KEEP_SCREEN_ON is added on both paths.
     */
    private fun setupLockScreenWindow() {
        val windowFlags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
                val keyguardManager =
                    getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                keyguardManager.requestDismissKeyguard(this, null)
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            }
        window.addFlags(windowFlags)
    }


    /**
     * Must run after setContentView, because findViewById returns null before the layout is set.
     */
    private fun bindViews() {
        imgUser = findViewById(R.id.img_user)
        tvUsername = findViewById(R.id.tv_username)
        tvStatus = findViewById(R.id.tv_status)
        btnHangup = findViewById(R.id.btn_hangup_in_call)
        btnSpeaker = findViewById(R.id.btn_speaker)
        btnMic = findViewById(R.id.btn_mic)
        btnVideo = findViewById(R.id.btn_video)
        btnAnswer = findViewById(R.id.btn_answer)
        btnReject = findViewById(R.id.btn_reject)
        constraint = findViewById(R.id.constraint)
        tvCallType = findViewById(R.id.tv_call_type)
        btnFlipCamera = findViewById(R.id.btn_flip_camera)
        bottomHolder = findViewById(R.id.bottom_holder)
        localViewGroup = findViewById(R.id.local_view)
    }

    /**
     * Unknown uids are ignored. Muting removes the tile but keeps its surface in the map, so
     * unmuting adds that same surface back. For example, (view, false) becomes (view, true) and
     * the tile leaves the grid.
     */
    private fun setRemoteVideoMuted(uid: Int, muted: Boolean) {
        val current = remoteViews[uid]
        if (current != null) {
            remoteViews[uid] = current.copy(second = muted)
            when {
                muted -> findViewById<CallingGridLayout>(R.id.remote_view).removeGridView(uid)
                else -> findViewById<CallingGridLayout>(R.id.remote_view).addGridView(
                    uid,
                    current.first
                )
            }
        }
    }

    /**
     * Undoes showVideoCallUi: the video button loses its highlight, the preview surface is removed
     * and the speaker button comes back.
     */
    private fun switchToVoiceUi() {
        setButtonActive(btnVideo, false)
        clearLocalView()
        btnFlipCamera.visibility = View.GONE
        btnSpeaker.visibility = View.VISIBLE
    }
}
