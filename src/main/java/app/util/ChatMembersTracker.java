/*
 * Listens to the member entries of one chat and reports which member is currently active. Each
 * entry delivered to b or c, other than the current user's, carries an integer role: a non-zero
 * role ranks the member above everyone seen so far, and zero drops them. After each update, the
 * highest-ranked member found in the supplied members list is reported with its role, or
 * onAllMembersLeft fires when nobody is left. stopTracking passes the same listener to s on the
 * same chatId node.
 */
package app.util;

import app.status.UserSession;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.HashMap;
import java.util.List;

/**
 * Listens on the members of a chat and tracks their state.
 */

public class ChatMembersTracker {
    private final String chatId;
    ChildEventListener childListener;
    MemberChangeListener listener;
    /**
     * members is the caller's own list, used only to turn a member id into a User; rankMap holds
     * only members whose last role was non-zero.
     */
    private List<User> members;
    private HashMap<String, MemberRank> rankMap;

    /** A group chat's tracker: the members are the group's stored users. */
    public ChatMembersTracker(String groupId, String chatId, MemberChangeListener listener) {
        this(groupMembers(groupId), chatId, listener);
    }

    private static List<User> groupMembers(String groupId) {
        User group = app.chat.support.ChatRepository.getInstance().getUserByUid(groupId);
        return group == null || group.getGroup() == null ? new java.util.ArrayList<>() : group.getGroup().getUsers();
    }

    public ChatMembersTracker(List<User> members, final String chatId, final MemberChangeListener listener) {
        this.members = members;
        this.chatId = chatId;
        this.listener = listener;
        rankMap = new HashMap<>();

        childListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                handleMemberSnapshot(dataSnapshot, listener, chatId);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                handleMemberSnapshot(dataSnapshot, listener, chatId);

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };


        DatabaseRefs.chatMembersRoot.child(chatId).addChildEventListener(childListener);
    }

    /**
     * Returns one more than the highest stored order, or 0 when empty: orders 0 and 3 give 4.
     */
    private int nextRank() {
        if (rankMap.isEmpty()) return 0;

        int nextRank = 0;

        for (String memberId : rankMap.keySet()) {
            MemberRank memberRank = rankMap.get(memberId);
            if (memberRank.order > nextRank) {
                nextRank = memberRank.order;
            }
        }

        return nextRank + 1;
    }

    private User selectActiveUser() {
        // Picks the entry with the highest order above 0, resolving it to a User through members.
        int highestOrder = 0;
        User activeMember = null;
        for (String authorId : rankMap.keySet()) {
            MemberRank memberRank = rankMap.get(authorId);
            // The size check lets a lone member with order 0 be chosen, since order 0 never beats
            // the starting value of highestOrder.
            if (memberRank.order > highestOrder || rankMap.size() == 1) {
                highestOrder = memberRank.order;
                // If the best-ranked id is not in members, highestOrder still rises but the
                // earlier pick stays, so the result can be a lower-ranked member or null.
                int activeIndex = UserIndexFinder.findUserIndex(authorId, members);
                if (activeIndex != -1) {
                    activeMember = members.get(activeIndex);
                }
            }
        }

        return activeMember;
    }

    private void handleMemberSnapshot(DataSnapshot dataSnapshot, MemberChangeListener listener, String chatId) {
        // Entries with no value are ignored and leave the ranking unchanged.
        if (dataSnapshot.getValue() == null) {
            return;
        }
        if (dataSnapshot.getKey().equals(UserSession.getUid())) {
            return;
        }


        int role;
        User activeMember;
        String memberId = dataSnapshot.getKey();
        role = dataSnapshot.getValue(Integer.class).intValue();
        if (memberId.equals(UserSession.getUid())) {
            return;
        }

        // Role 0 takes the member out of the ranking; the role reported is then the new active
        // member's stored role, not 0.
        if (role == 0) {
            rankMap.remove(memberId);

            if (rankMap.isEmpty()) {
                listener.onAllMembersLeft(chatId);
                return;
            }

            activeMember = selectActiveUser();
            // When no listed user is found, nothing is reported for this removal.
            if (activeMember == null) return;
            MemberRank memberRank = rankMap.get(activeMember.getUid());

            if (memberRank == null) return;

            role = memberRank.role;

        } else {
            // nextRank is evaluated before put, so a member already present is moved above
            // everyone: with A at 0 and B at 1, a change from A gives A order 2 and makes A
            // active.
            rankMap.put(memberId, new MemberRank(role, nextRank()));
            activeMember = selectActiveUser();
        }

        listener.onMemberChanged(role, chatId, activeMember);
    }

    public void stopTracking() {
        DatabaseRefs.chatMembersRoot.child(chatId).removeEventListener(childListener);
    }

    private class MemberRank {
        /**
         * order comes from nextRank, so a higher value means the member was ranked more recently.
         */
        public int role;
        public int order;

        public MemberRank(int role, int order) {
            this.role = role;
            this.order = order;
        }
    }

    public interface MemberChangeListener {
        void onMemberChanged(int role, String chatId, User user);

        void onAllMembersLeft(String chatId);
    }
}
