package com.devlomi.fireapp.activities.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.chat.support.ChatRepository;
import app.status.UserSession;
import app.status.CallsManager;
import app.util.CallActionType;
import app.util.CallStarter;
import app.util.DatabaseRefs;
import app.util.Preferences;
import com.devlomi.fireapp.activities.settings.SettingsActivity;
import com.devlomi.fireapp.model.realms.FireCall;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.services.CallingService;
import com.devlomi.fireapp.utils.MyApp;
import com.town.chat.R;
import calls.CallType;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** A call from the chat's call button to its end, through the calling screen and its service. */
@RunWith(RobolectricTestRunner.class)
public class CallingScreenTest {
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    /** The clock of the service's no-answer timeout and call timer. */
    private final TestScheduler clock = new TestScheduler();
    private ServiceController<CallingService> service;
    private final List<CallingActivity> screens = new ArrayList<>();
    private ActivityController<SettingsActivity> listening;

    @Before
    public void setUp() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        new UserSession().saveUserId("me");
        Preferences.setLoggedIn(true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The screen asks to lift the lock screen, as a phone that rings while locked does.
        Shadows.shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        MyApp.callStatus.setInCall(false);
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        newService();
    }

    /** The service a call runs in (it stops itself when the call ends); the screen binds to it. */
    private void newService() {
        service = Robolectric.buildService(CallingService.class).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CallingService.class), service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // The event bus outlives the test: its screens stop listening.
        for (CallingActivity screen : screens) EventBus.getDefault().unregister(screen);
        if (listening != null) listening.destroy();
        RxJavaPlugins.reset();
    }

    /** The other side's engine in the call's channel; it records what it hears of this side. */
    private static class OtherSide extends IRtcEngineEventHandler {
        final List<String> heard = new ArrayList<>();
        final RtcEngine engine = RtcEngine.create(null, "", this);

        OtherSide join(String channel) {
            engine.joinChannel(null, channel, null, 0);
            return this;
        }

        @Override public void onUserJoined(int uid, int elapsed) { heard.add("joined"); }
        @Override public void onUserOffline(int uid, int reason) { heard.add("left"); }
        @Override public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) { heard.add("video " + state); }
    }

    private CallingActivity call(User callee, boolean video) {
        return place(starter -> starter.confirmCall(video, callee.getUid()));
    }

    /** Places a call as the chat screen's call buttons do, and opens the calling screen from the intent sent. */
    private CallingActivity place(Consumer<CallStarter> button) {
        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        button.accept(new CallStarter(chat, new UserSession(), new CompositeDisposable()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return open(Shadows.shadowOf(chat).getNextStartedActivity());
    }

    private CallingActivity open(Intent intent) {
        assertEquals(CallingActivity.class.getName(), intent.getComponent().getClassName());
        CallingActivity screen = Robolectric.buildActivity(CallingActivity.class, intent).setup().get();
        screens.add(screen);
        idle();
        return screen;
    }

    private static String status(CallingActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_status)).getText().toString();
    }

    private FireCall logged(CallingActivity screen) {
        return ChatRepository.getInstance().getCall(screen.getIntent().getStringExtra("call-id"));
    }

    private void tick(long seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    /** The job that tells the other side the call ended, as the service queued it. */
    private JobInfo endSent(String callId) {
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (callId.equals(job.getExtras().getString("call-id"))
                    && "intent-action-sect-call-ended".equals(job.getExtras().getString("action-type"))) return job;
        }
        return null;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static User user(String name) {
        User user = new User();
        user.setUid(UUID.randomUUID().toString());
        user.setUserName(name);
        ChatRepository.getInstance().saveObject(user);
        return user;
    }

    private static Object read(String path) throws Exception {
        return DatabaseRefs.rootRef.child(path).get().getResult().getValue();
    }

    @Test
    public void callButton_opensTheCallingScreen_logsTheCall_andSendsItToTheCallee() throws Exception {
        User bob = user("Bob");
        CallingActivity screen = call(bob, false);

        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(screen.getString(R.string.waiting_for_answer), status(screen));
        String callId = screen.getIntent().getStringExtra("call-id");
        FireCall logged = logged(screen);
        assertEquals(bob.getUid(), logged.getUser().getUid());
        assertEquals(1, logged.getType());
        assertEquals("me", ((Map<?, ?>) read("userCalls/" + bob.getUid() + "/" + callId)).get("callerId"));
        assertTrue(MyApp.isCallActive());
    }

    /**
     * The caller places a call to this user while a screen of the app is open (any screen listens
     * for calls); the pushed call reaches the calling service, which rings. Returns the ringing screen.
     */
    private CallingActivity ring(User caller, String callId) {
        listening = Robolectric.buildActivity(SettingsActivity.class).setup();
        User me = new User();
        me.setUid("me");
        FireCall placed = new FireCall(callId, me, 1, System.currentTimeMillis(), "", false,
                CallType.VOICE.getValue(), "channel-" + callId);
        Preferences.setUid(caller.getUid());
        new CallsManager().saveOutgoingCall(placed, "me").subscribe();
        Preferences.setUid("me");
        idle();

        Intent ring = null;
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (started.hasExtra("call-action-type")) ring = started;
        }
        service.withIntent(ring).startCommand(0, 1);
        Notification ringing = Shadows.shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.label_answer), ringing.actions[0].title.toString());
        return open(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void incomingCall_rings_andAnsweringJoinsTheCallersChannel() throws Exception {
        String callId = UUID.randomUUID().toString();
        OtherSide caller = new OtherSide().join("channel-" + callId);
        CallingActivity screen = ring(user("Carol"), callId);
        assertEquals("Carol", ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());
        assertTrue(caller.heard.isEmpty());

        screen.findViewById(R.id.btn_answer).performClick();
        idle();

        assertEquals(List.of("joined"), caller.heard);
        assertEquals(screen.getString(R.string.answered), status(screen));
        assertEquals(2, ChatRepository.getInstance().getCall(callId).getType());
        assertEquals(true, read("answeredCalls/" + callId + "/me"));
    }

    @Test
    public void theLockedPhoneOpensTheRingingScreenFromTheNotification_withoutAnswering() throws Exception {
        String callId = UUID.randomUUID().toString();
        OtherSide caller = new OtherSide().join("channel-" + callId);
        ring(user("Carol"), callId);
        Notification ringing = Shadows.shadowOf(service.get()).getLastForegroundNotification();

        // the phone is locked: the system opens the notification's full-screen intent by itself
        open(Shadows.shadowOf(ringing.fullScreenIntent).getSavedIntent());
        assertTrue(caller.heard.isEmpty());

        // the notification's Answer answers
        open(Shadows.shadowOf(ringing.actions[0].actionIntent).getSavedIntent());
        assertEquals(List.of("joined"), caller.heard);
    }

    @Test
    public void hangingUp_endsTheCallOnBothSides_andLogsItsDuration() throws Exception {
        CallingActivity screen = call(user("Bob"), false);
        OtherSide callee = new OtherSide().join(logged(screen).getChannel());
        idle();
        tick(3);

        screen.findViewById(R.id.btn_hangup_in_call).performClick();
        idle();

        assertTrue(screen.isFinishing());
        assertEquals(List.of("joined", "left"), callee.heard);
        assertEquals(3, logged(screen).realmGet$duration());
        assertNotNull(endSent(logged(screen).getCallId()));
        assertFalse(MyApp.isCallActive());
    }

    @Test
    public void aHungUpCallKeepsItsDurationOnceItsServiceIsDestroyed() throws Exception {
        CallingActivity screen = call(user("Bob"), false);
        new OtherSide().join(logged(screen).getChannel());
        idle();
        tick(3);
        screen.findViewById(R.id.btn_hangup_in_call).performClick();
        idle();

        // the service stopped itself; the system destroys it
        service.destroy();
        assertEquals(3, logged(screen).realmGet$duration());
    }

    @Test
    public void declining_endsTheCallOnBothSides_andKeepsItInTheLog() throws Exception {
        User bob = user("Bob");
        CallingActivity outgoing = call(bob, false);
        // The callee declines: its side marks the call ended for the caller.
        Preferences.setUid(bob.getUid());
        new CallsManager().setCallEnded(logged(outgoing).getCallId(), "me", true).subscribe();
        Preferences.setUid("me");
        idle();
        assertTrue(outgoing.isFinishing());
        assertFalse(MyApp.isCallActive());
        assertEquals(0, logged(outgoing).realmGet$duration());

        // This user declines an incoming call: the caller is told, and the call stays unanswered.
        newService();
        String callId = UUID.randomUUID().toString();
        CallingActivity incoming = ring(user("Carol"), callId);
        incoming.findViewById(R.id.btn_reject).performClick();
        idle();
        assertTrue(incoming.isFinishing());
        assertNotNull(endSent(callId));
        assertEquals(4, ChatRepository.getInstance().getCall(callId).getType());
        assertFalse(MyApp.isCallActive());
    }

    @Test
    public void noAnswerIn30Seconds_endsTheCall() throws Exception {
        CallingActivity screen = call(user("Bob"), false);
        tick(29);
        assertFalse(screen.isFinishing());

        tick(1);

        assertTrue(screen.isFinishing());
        assertNotNull(endSent(logged(screen).getCallId()));
        assertFalse(MyApp.isCallActive());
    }

    @Test
    public void micSpeakerAndVideoButtons_switchTheEngine() throws Exception {
        CallingActivity voice = call(user("Bob"), false);
        RtcEngine engine = app.getRtcEngine();
        voice.findViewById(R.id.btn_mic).performClick();
        voice.findViewById(R.id.btn_speaker).performClick();
        assertTrue(engine.isLocalAudioMuted());
        assertTrue(engine.isSpeakerphoneEnabled());
        voice.findViewById(R.id.btn_mic).performClick();
        assertFalse(engine.isLocalAudioMuted());
        voice.findViewById(R.id.btn_hangup_in_call).performClick();
        idle();

        newService();
        CallingActivity video = call(user("Dan"), true);
        OtherSide callee = new OtherSide().join(logged(video).getChannel());
        idle();
        video.findViewById(R.id.btn_video).performClick();

        assertEquals(List.of("joined", "video 2", "video 0"), callee.heard);
        assertEquals(View.GONE, video.findViewById(R.id.local_view).getVisibility());
    }

    @Test
    public void groupCall_reachesEveryMember_andGoesOnWhenOneLeaves() throws Exception {
        User group = user("Team");
        for (String member : new String[] {"me", "ann", "ben"}) DatabaseRefs.chatMembersRoot.child(group.getUid()).child(member).setValue(0);
        CallingActivity screen = place(starter -> starter.confirmConferenceCall(false, group.getUid()));
        String callId = logged(screen).getCallId();
        assertNotNull(read("userCalls/ann/" + callId));
        assertNotNull(read("userCalls/ben/" + callId));
        assertEquals(null, read("userCalls/me/" + callId));

        OtherSide ann = new OtherSide().join(logged(screen).getChannel());
        OtherSide ben = new OtherSide().join(logged(screen).getChannel());
        idle();
        ann.engine.leaveChannel();
        idle();

        assertEquals(List.of("joined", "joined", "left"), ben.heard);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.answered), status(screen));
        assertEquals("Team", ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());
    }
}
