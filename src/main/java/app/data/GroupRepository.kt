package app.data

import app.status.GroupManager
import app.status.UserSession
import app.util.DatabaseRefs
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.Observable

/** The groups this user belongs to (groupsByUser/<uid>), each brought into the local store. */
class GroupRepository {

    fun getGroups(): Observable<Any> = RxFirebaseDatabase
        .observeSingleValueEvent(DatabaseRefs.rootRef.child("groupsByUser").child(UserSession.uid))
        .flattenAsObservable { snapshot -> snapshot.children.mapNotNull { it.key } }
        .concatMapCompletable { groupId -> GroupManager().fetchAndCreateGroup(groupId) }
        .toObservable()
}
