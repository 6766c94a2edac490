/*
 * Writes the current user's presence through presenceWriter, driven by a listener built for the
 * .info/connected reference that writes the online value when the snapshot is true and the last-seen
 * value when it is false. Construction builds the user and presence references from UserSession.getUid()
 * and passes values to their onDisconnect() results, one of them being the current time in
 * milliseconds as text. goOnline writes the online value and then passes the listener to
 * connectedRef.addValueEventListener; goOffline removes it and then writes the last-seen value.
 */
package app.util;

import app.status.UserSession;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;

/**
 * Tracks the connection state and writes the user's presence accordingly.
 */
public class PresenceTracker {
    DatabaseReference userRef;
    DatabaseReference presenceRef;
    DatabaseReference connectedRef;
    ValueEventListener connectionListener;

    private UserSession session;

    private io.reactivex.disposables.CompositeDisposable presenceWriter = new io.reactivex.disposables.CompositeDisposable();

    public PresenceTracker() {
        // initReferences runs before session is assigned; this works only because
        // connectionListener is not passed to connectedRef until goOnline.
        initReferences();
        session = new UserSession();
    }

    private void initReferences() {
        userRef = DatabaseRefs.usersRoot.child(UserSession.getUid());
        presenceRef = DatabaseRefs.presenceRoot.child(UserSession.getUid()).child("presence");
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectionListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean isConnected = snapshot.getValue(Boolean.class);
                if (isConnected)
                    presenceWriter.add(session.setOnline().subscribe());
                else
                    presenceWriter.add(session.setLastSeen().subscribe());
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };

        // These two writes run on every construction, so each new tracker repeats them.
        userRef.onDisconnect().setValue(ServerValue.TIMESTAMP);
        presenceRef.onDisconnect().setValue(String.valueOf(new Date().getTime()));
    }

    public void clearPresence() {
        presenceWriter.clear();
    }

    public void goOffline() {
        connectedRef.removeEventListener(connectionListener);
        presenceWriter.add(session.setLastSeen().subscribe());
    }

    public void goOnline() {
        presenceWriter.add(session.setOnline().subscribe());
        connectedRef.addValueEventListener(connectionListener);
    }
}
