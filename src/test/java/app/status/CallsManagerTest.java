package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.util.DatabaseRefs;
import app.util.Preferences;

import calls.CallType;

import com.devlomi.fireapp.model.realms.FireCall;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A call as the calling service places it: sent to the callee, then ended by either side. */
@RunWith(RobolectricTestRunner.class)
public class CallsManagerTest {

    private static Object read(String path) throws Exception {
        return DatabaseRefs.rootRef.child(path).get().getResult().getValue();
    }

    /** The database's task listeners run on the main thread. */
    private static <T extends io.reactivex.observers.BaseTestConsumer<?, ?>> T settled(T observer) {
        shadowOf(Looper.getMainLooper()).idle();
        return observer;
    }

    private static FireCall call(String callId, String calleeUid, CallType type) {
        User callee = new User();
        callee.setUid(calleeUid);
        return new FireCall(callId, callee, 1, System.currentTimeMillis(), "+15550123",
                type == CallType.VIDEO, type.getValue(), "channel-" + callId);
    }

    @Test
    public void outgoingCallReachesTheCalleeAndItsEndReachesTheOtherSide() throws Exception {
        Preferences.setUid("caller");
        CallsManager manager = new CallsManager();
        settled(manager.saveOutgoingCall(call("c1", "callee", CallType.VIDEO), "callee").test()).assertComplete();

        Map<?, ?> sent = (Map<?, ?>) read("userCalls/callee/c1");
        assertEquals("caller", sent.get("callerId"));
        assertEquals("callee", sent.get("toId"));
        assertEquals("channel-c1", sent.get("channel"));
        assertEquals((long) CallType.VIDEO.getValue(), ((Number) sent.get("callType")).longValue());
        assertTrue(sent.get("timestamp") instanceof Number);

        // The callee listens for the caller hanging up before it answers.
        Preferences.setUid("callee");
        TestObserver<DataSnapshot> calleeSide = manager.listenForEnd("c1", "caller", true).test();
        assertFalse(calleeSide.values().get(0).exists());

        Preferences.setUid("caller");
        settled(manager.setCallEnded("c1", "callee", false).test()).assertComplete();
        assertTrue(calleeSide.values().get(1).exists());
        assertEquals(null, read("userCalls/callee/c1"));
        calleeSide.dispose();
    }

    @Test
    public void conferenceCallGoesToEveryMemberButTheCaller() throws Exception {
        Preferences.setUid("host");
        DatabaseRefs.chatMembersRoot.child("group1").child("host").setValue(0);
        DatabaseRefs.chatMembersRoot.child("group1").child("m1").setValue(1);
        DatabaseRefs.chatMembersRoot.child("group1").child("m2").setValue(2);

        settled(new CallsManager().saveOutgoingConference(call("g1", "group1", CallType.CONFERENCE_VOICE), "group1")
                .test()).assertComplete();

        assertEquals("host", ((Map<?, ?>) read("userCalls/m1/g1")).get("callerId"));
        assertEquals("host", ((Map<?, ?>) read("userCalls/m2/g1")).get("callerId"));
        assertEquals(null, read("userCalls/host/g1"));
    }
}
