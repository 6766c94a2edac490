package app.status

import app.util.DatabaseRefs
import com.devlomi.fireapp.model.realms.FireCall
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * A call's signalling through the Realtime Database. A new call goes to each callee's
 * userCalls/<uid>/<callId> (FireCall.toMap), where BaseActivity picks it up. Ending a one-to-one
 * call marks endedCalls/<otherUid>/<callId>, which the other side's listenForEnd sees. Answers and
 * conference declines are recorded under answeredCalls and declinedCalls.
 */
class CallsManager {
    private val endedCalls: DatabaseReference = DatabaseRefs.rootRef.child("endedCalls")
    private val answeredCalls: DatabaseReference = DatabaseRefs.rootRef.child("answeredCalls")
    private val declinedCalls: DatabaseReference = DatabaseRefs.rootRef.child("declinedCalls")

    /** Sends a one-to-one call to the callee. */
    fun saveOutgoingCall(fireCall: FireCall, uid: String): Completable =
        complete(DatabaseRefs.userCalls.child(uid).child(fireCall.callId).setValue(fireCall.toMap()))

    /** Sends a conference call to every member of the group but the caller. */
    fun saveOutgoingConference(fireCall: FireCall, groupId: String): Completable =
        Completable.create { emitter ->
            DatabaseRefs.chatMembersRoot.child(groupId).get().addOnSuccessListener { members ->
                val update = HashMap<String, Any>()
                for (member in members.children) {
                    val uid = member.key ?: continue
                    if (uid != UserSession.uid) update["$uid/${fireCall.callId}"] = fireCall.toMap()
                }
                DatabaseRefs.userCalls.updateChildren(update)
                    .addOnSuccessListener { emitter.onComplete() }
                    .addOnFailureListener { emitter.tryOnError(it) }
            }.addOnFailureListener { emitter.tryOnError(it) }
        }

    /**
     * The snapshots of this user's end mark for the call, from now until disposed; one that
     * exists means the other side ended it.
     */
    fun listenForEnd(callId: String, uid: String, incoming: Boolean): Observable<DataSnapshot> =
        Observable.create { emitter ->
            val ref = endedCalls.child(UserSession.uid).child(callId)
            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    emitter.onNext(snapshot)
                }

                override fun onCancelled(error: DatabaseError) {
                    emitter.tryOnError(error.toException())
                }
            }
            ref.addValueEventListener(listener)
            emitter.setCancellable { ref.removeEventListener(listener) }
        }

    /**
     * Tells the other side that this user ended the call. An outgoing call also takes back the
     * invitation, if the callee has not picked it up yet.
     */
    fun setCallEnded(callId: String, otherUid: String, isIncoming: Boolean): Completable {
        val ended = complete(endedCalls.child(otherUid).child(callId).setValue(true))
        return if (isIncoming) ended
        else ended.andThen(complete(DatabaseRefs.userCalls.child(otherUid).child(callId).removeValue()))
    }

    /** Declines a conference call of the group. */
    fun setCallRejected(callId: String, groupId: String): Completable =
        complete(declinedCalls.child(groupId).child(callId).child(UserSession.uid).setValue(true))

    fun markCallAnswered(callId: String, uid: String, answered: Boolean) {
        answeredCalls.child(callId).child(UserSession.uid).setValue(answered)
    }

    fun markConferenceAnswered(callId: String, groupId: String) {
        answeredCalls.child(callId).child(UserSession.uid).setValue(true)
    }

    private fun complete(task: Task<Void>): Completable = Completable.create { emitter ->
        task.addOnSuccessListener { emitter.onComplete() }
            .addOnFailureListener { emitter.tryOnError(it) }
    }
}
