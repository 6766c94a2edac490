package call.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.devlomi.fireapp.utils.MyApp;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The call engine's events reach the call layer as the calling service registers for them: through
 * MyApp's engine and its RtcEventDispatcher, while the other end of the call is a second engine.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcEventDispatcherTest {

    static class Recorder implements CallEventListener {
        final List<String> events = new ArrayList<>();

        @Override public void notifyEvent(int type, Object[] data) { events.add("event " + type + " " + Arrays.toString(data)); }

        @Override public void notifyUserJoined(int uid) { events.add("joined " + uid); }

        @Override public void notifyUserOffline(int uid, int reason) { events.add("offline " + uid); }

        @Override public void notifyRemoteVideoState(int uid, int state) { events.add("video " + uid); }

        @Override public void notifyJoinChannel(String channel, int uid, int elapsed) { events.add("in " + channel + " " + uid); }
    }

    @Test
    public void engineEventsReachTheRegisteredListenerUntilItIsRemoved() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        app.addEventHandler(recorder);
        RtcEngine engine = app.getRtcEngine();
        engine.enableVideo();
        engine.joinChannel(null, "channel-1", null, 11);

        RtcEngine remote = RtcEngine.create(app, "", new IRtcEngineEventHandler() { });
        remote.enableVideo();
        remote.joinChannel(null, "channel-1", null, 22);
        remote.muteLocalVideoStream(true);
        remote.muteLocalVideoStream(false);
        remote.leaveChannel();

        assertEquals(Arrays.asList(
                "event 19 [2, 0]", "event 19 [3, 0]", "in channel-1 11",
                "joined 22", "video 22",
                "event 6 [22, true]", "event 6 [22, false]",
                "offline 22"), recorder.events);

        app.removeEventHandler(recorder);
        engine.leaveChannel();
        remote.joinChannel(null, "channel-1", null, 22);
        engine.joinChannel(null, "channel-1", null, 11);
        assertEquals(8, recorder.events.size());
        assertTrue(engine.getConnectionState() == io.agora.rtc.Constants.CONNECTION_STATE_CONNECTED);
        engine.leaveChannel();
        remote.leaveChannel();
    }
}
