package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The database paths the app writes, read back through the in-memory Realtime Database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRefsTest {

    /** Shaped like the app's Realm models: private fields, bean accessors, a list, a nested object. */
    public static class Profile {
        private String uid;
        private String userName;
        private int appVer;
        private boolean isGroupBool;
        private List<String> categories;
        private Profile group;

        public String getUid() { return uid; }
        public void setUid(String uid) { this.uid = uid; }
        public String getUserName() { return userName; }
        public void setUserName(String userName) { this.userName = userName; }
        public int getAppVer() { return appVer; }
        public void setAppVer(int appVer) { this.appVer = appVer; }
        public boolean isGroupBool() { return isGroupBool; }
        public void setGroupBool(boolean groupBool) { isGroupBool = groupBool; }
        public List<String> getCategories() { return categories; }
        public void setCategories(List<String> categories) { this.categories = categories; }
        public Profile getGroup() { return group; }
        public void setGroup(Profile group) { this.group = group; }
    }

    private static class Values implements ValueEventListener {
        final List<DataSnapshot> seen = new ArrayList<>();

        @Override public void onDataChange(DataSnapshot snapshot) { seen.add(snapshot); }

        @Override public void onCancelled(DatabaseError error) { }
    }

    @Test
    public void snapshotMapsOntoModel() {
        Map<String, Object> user = new HashMap<>();
        user.put("uid", "u1");
        user.put("userName", "Ann");
        user.put("appVer", 12L);
        user.put("isGroupBool", true);
        user.put("categories", Arrays.asList("news", "sport"));
        user.put("unknownField", "ignored");
        user.put("group", java.util.Collections.singletonMap("userName", "G"));
        DatabaseRefs.usersRef.child("u1").setValue(user);

        Values values = new Values();
        DatabaseRefs.usersRef.child("u1").addListenerForSingleValueEvent(values);
        Profile profile = values.seen.get(0).getValue(Profile.class);

        assertEquals("u1", profile.getUid());
        assertEquals("Ann", profile.getUserName());
        assertEquals(12, profile.getAppVer());
        assertTrue(profile.isGroupBool());
        assertEquals(Arrays.asList("news", "sport"), profile.getCategories());
        assertEquals("G", profile.getGroup().getUserName());

        // written as a model, read back the same way
        DatabaseRefs.usersRef.child("u2").setValue(profile);
        DatabaseRefs.usersRef.child("u2").addListenerForSingleValueEvent(values);
        assertEquals("Ann", values.seen.get(1).getValue(Profile.class).getUserName());
        assertEquals(12L, values.seen.get(1).child("appVer").getValue());
    }

    @Test
    public void listenersSeeLaterWrites() {
        DatabaseReference stat = DatabaseRefs.messageStat.child("chat1").child("m1");
        Values values = new Values();
        stat.addValueEventListener(values);
        assertFalse(values.seen.get(0).exists());

        stat.setValue(2);
        DatabaseRefs.messageStat.updateChildren(java.util.Collections.singletonMap("chat1/m1", 3));
        stat.setValue(3); // unchanged value: no call
        assertEquals(3, values.seen.size());
        assertEquals(Integer.valueOf(3), values.seen.get(2).getValue(Integer.class));

        stat.removeEventListener(values);
        stat.removeValue();
        assertEquals(3, values.seen.size());
        assertNull(DatabaseRefs.messageStat.child("chat1").child("m1").get().getResult().getValue());
    }

    @Test
    public void childListenerFollowsQuery() {
        DatabaseReference users = DatabaseRefs.rootRef.child("queryUsers");
        List<String> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        users.orderByChild("privancy").equalTo("Public").addChildEventListener(new ChildEventListener() {
            @Override public void onChildAdded(DataSnapshot s, String previous) { added.add(s.getKey()); }
            @Override public void onChildChanged(DataSnapshot s, String previous) { }
            @Override public void onChildRemoved(DataSnapshot s) { removed.add(s.getKey()); }
            @Override public void onChildMoved(DataSnapshot s, String previous) { }
            @Override public void onCancelled(DatabaseError error) { }
        });

        users.child("a").child("privancy").setValue("Public");
        users.child("b").child("privancy").setValue("MyContact");
        users.child("c").setValue(java.util.Collections.singletonMap("privancy", "Public"));
        users.child("a").child("privancy").setValue("MyContact");

        assertEquals(Arrays.asList("a", "c"), added);
        assertEquals(Arrays.asList("a"), removed);
    }

    @Test
    public void pushKeysSortInOrderAndTimestampIsFilledIn() {
        DatabaseReference list = DatabaseRefs.rootRef.child("pushed");
        String first = list.push().getKey();
        String second = list.push().getKey();
        assertTrue(first.compareTo(second) < 0);

        long before = System.currentTimeMillis();
        list.child(second).setValue(ServerValue.TIMESTAMP);
        long stored = list.child(second).get().getResult().getValue(Long.class);
        assertTrue(stored >= before && stored <= System.currentTimeMillis());

        Values last = new Values();
        list.child("x1").setValue(1);
        list.child("x2").setValue(2);
        list.orderByValue().limitToLast(2).addListenerForSingleValueEvent(last);
        List<Object> order = new ArrayList<>();
        for (DataSnapshot child : last.seen.get(0).getChildren()) order.add(child.getValue());
        assertEquals(Arrays.asList(2L, stored), order);
    }
}
