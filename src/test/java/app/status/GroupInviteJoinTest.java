package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.chat.support.ChatRepository;
import app.util.DatabaseRefs;
import app.util.Preferences;

import com.devlomi.fireapp.model.realms.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** What AcceptInviteLink runs for a resolved link: the ban check, the group shown, the join. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteJoinTest {

    private static <T extends io.reactivex.observers.BaseTestConsumer<?, ?>> T settled(T observer) {
        shadowOf(Looper.getMainLooper()).idle();
        return observer;
    }

    @Test
    public void invitedUserJoinsAndBannedUserIsRefused() throws Exception {
        Map<String, Object> group = new HashMap<>();
        group.put("info", new HashMap<>(Map.of("name", "Hikers")));
        group.put("users", new HashMap<>(Map.of("admin", true)));
        group.put("banned", new HashMap<>(Map.of("spammer", true)));
        DatabaseRefs.groupsRoot.child("g1").setValue(group);
        shadowOf(Looper.getMainLooper()).idle();

        GroupManager manager = new GroupManager();
        settled(manager.isUserBanned("g1", "spammer").test()).assertValue(true);
        settled(manager.isUserBanned("g1", "joiner").test()).assertValue(false);

        kotlin.Pair<User, Integer> shown = settled(manager.fetchGroupInfo("g1").test()).values().get(0);
        assertEquals("Hikers", shown.getFirst().getUserName());
        assertEquals(1, (int) shown.getSecond());

        Preferences.setUid("joiner");
        settled(manager.joinGroup("g1").test()).assertComplete();
        assertEquals(false, DatabaseRefs.groupsRoot.child("g1/users/joiner").get().getResult().getValue());
        User stored = ChatRepository.getInstance().getUserByUid("g1");
        assertTrue(stored.getGroup().isActive());
        assertEquals(2, stored.getGroup().getUsers().size());
    }

    @Test
    public void joinedGroupsMembersKeepTheirNames() throws Exception {
        User known = new User();
        known.setUid("known-member");
        known.setUserName("Kim");
        known.setPhone("+1555");
        ChatRepository.getInstance().saveObject(known);
        DatabaseRefs.usersRef.child("remote-member").child("name").setValue("Zoe");
        Map<String, Object> group = new HashMap<>();
        group.put("info", new HashMap<>(Map.of("name", "Readers")));
        group.put("users", new HashMap<>(Map.of("known-member", true, "remote-member", false)));
        DatabaseRefs.groupsRoot.child("g2").setValue(group);
        Preferences.setUid("reader");
        Preferences.setUserName("Rae");

        settled(new GroupManager().joinGroup("g2").test()).assertComplete();

        assertEquals("Kim", ChatRepository.getInstance().getUserByUid("known-member").getUserName());
        assertEquals("+1555", ChatRepository.getInstance().getUserByUid("known-member").getPhone());
        assertEquals("Zoe", ChatRepository.getInstance().getUserByUid("remote-member").getUserName());
        assertEquals("Rae", ChatRepository.getInstance().getUserByUid("reader").getUserName());
    }
}
