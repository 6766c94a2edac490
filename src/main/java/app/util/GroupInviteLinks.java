/*
 * Links a group to an invite code in two directions: the code is written under the group's node in
 * groupInviteCodes, and the group id is written under the code's node in inviteLinksRoot.
 * getOrCreateLink reuses the code read from the group node or creates a new one, getGroupFromLink
 * resolves a code back to a group id, and buildInviteUrl turns a code into a link. Each step is
 * asynchronous and chained through the callback interfaces at the end, and both a reuse and a
 * completed create also store the code locally through saveLink.
 */
package app.util;

import app.chat.support.ChatRepository;
import com.devlomi.fireapp.utils.MyApp;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.town.chat.R;

public class GroupInviteLinks {
    /**
     * Both reuse and fresh creation pass through here, so the local copy follows whichever code
     * was last returned successfully.
     */
    static void saveLink(String groupId, String token) {
        storeLinkLocally(groupId, token);
    }

    public static void createInviteLink(String groupId, final InviteCreateCallback callback) {
        // The new code is computed before the lookup, whether or not the group already has one; it
        // is written only after any old code has been handled.
        final String token = getInviteCode(groupId);
        lookupLink(groupId, new InviteLookupCallback() {
            @Override
            public void onSuccess(String oldToken) {
                if (oldToken == null)
                    addMemberToGroup(groupId, token, callback);
                else
                    // the group already has a code: remove it before writing the new one
                    DatabaseRefs.inviteLinksRoot.child(oldToken).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // If the J().d step on the old code fails, the flow ends with
                            // onFailure and the new code is never written.
                            if (task.isSuccessful())
                                addMemberToGroup(groupId, token, callback);
                            else if (callback != null)
                                callback.onFailure();
                        }
                    });
            }

            @Override
            public void onFailure() {
                if (callback != null)
                    callback.onFailure();
            }
        });
    }

    private static String getInviteCode(String groupId) {
        return DatabaseRefs.inviteLinksRoot.child(groupId).push().getKey();
    }

    private static void lookupLink(String groupId, final InviteLookupCallback callback) {
        // The group node's value is taken as the group's current code; an absent value is reported
        // as onSuccess(null), which callers read as having no code yet, not as a failure.
        DatabaseRefs.groupInviteCodes.child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() == null) {
                    if (callback != null) callback.onSuccess(null);
                } else {
                    String token = snapshot.getValue(String.class);
                    if (callback != null) callback.onSuccess(token);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null)
                    callback.onFailure();
            }
        });
    }

    public static String buildInviteUrl(String token) {
        // The result is the scheme, the group_invite_host string resource, a slash and the token.
        String host = "https://" + MyApp.context().
                getString(R.string.group_invite_host);
        return host + "/" + token;
    }

    public static void getOrCreateLink(String groupId, final InviteLookupCallback callback) {
        lookupLink(groupId, new InviteLookupCallback() {
            @Override
            public void onSuccess(String token) {
                // Only a missing code leads to creation; an existing code is stored locally and
                // returned unchanged.
                if (token == null)
                    createInviteLink(groupId, new InviteCreateCallback() {
                        @Override
                        public void onSuccess(String token) {
                            if (callback != null) callback.onSuccess(token);
                        }

                        @Override
                        public void onFailure() {
                            if (callback != null) callback.onFailure();
                        }
                    });
                else {
                    saveLink(groupId, token);
                    if (callback != null) callback.onSuccess(token);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) callback.onFailure();
            }
        });
    }

    public static void getGroupFromLink(String token, final InviteFetchCallback callback) {
        DatabaseRefs.inviteLinksRoot.
                child(token).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A missing value and a non-String value both end in onFailure, so a code
                        // whose node holds anything other than text is treated as invalid.
                        if (snapshot.getValue() == null) callback.onFailure();
                        else {
                            String s = null;
                            if (snapshot.getValue() instanceof String) {
                                s = (String) snapshot.getValue();
                            }
                            if (s == null) callback.onFailure();
                            else callback.onSuccess(s);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        callback.onFailure();
                    }
                });
    }

    /*
     * saves the invite code of the group locally
     */
    private static void storeLinkLocally(String groupId, String inviteCode) {
        ChatRepository.getInstance().setGroupLink(groupId, inviteCode);
    }

    static void addMemberToGroup(final String groupId, final String inviteCode, final InviteCreateCallback callback) {
        // The code is written under the group node first, and the group id is written under the
        // code node in its completion; success requires both writes to succeed.
        DatabaseRefs.groupInviteCodes.child(groupId).setValue(inviteCode).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // onComplete = success || failure
                if (!task.isSuccessful()) {
                    callback.onFailure();
                    return;
                }
                DatabaseRefs.inviteLinksRoot.child(inviteCode).setValue(groupId).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // The local save runs before onSuccess, so a caller that reads the
                            // local copy inside the callback sees the new code.
                            saveLink(groupId, inviteCode);
                            callback.onSuccess(inviteCode);
                        } else callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * The lookup flavour passes null to onSuccess when the group has no code, while this one
     * passes the code that was just written.
     */
    public interface InviteCreateCallback {
        void onSuccess(String token);

        void onFailure();
    }

    public interface InviteLookupCallback {
        void onSuccess(String token);

        void onFailure();
    }

    public interface InviteFetchCallback {
        /**
         * Receives the group id stored under the code, not the code itself.
         */
        void onSuccess(String groupId);

        void onFailure();
    }
}
