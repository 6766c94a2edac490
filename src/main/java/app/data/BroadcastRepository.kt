package app.data

import app.chat.support.ChatRepository
import app.util.DatabaseRefs
import com.devlomi.fireapp.model.realms.Broadcast
import com.devlomi.fireapp.model.realms.User
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.Observable
import io.realm.RealmList

/**
 * The broadcasts a user created (broadcasts/<id>: info.createdBy, info.name, users), each stored
 * locally as a broadcast chat with its receivers.
 */
class BroadcastRepository {

    fun getBroadcasts(uid: String): Observable<Any> = RxFirebaseDatabase
        .observeSingleValueEvent(DatabaseRefs.rootRef.child("broadcasts"))
        .flattenAsObservable { snapshot ->
            snapshot.children.filter { it.child("info").child("createdBy").getValue(String::class.java) == uid }
        }
        .map { snapshot ->
            val broadcast = Broadcast()
            broadcast.setBroadcastId(snapshot.key)
            broadcast.setUsers(RealmList<User>().also { users ->
                snapshot.child("users").children.filter { it.key != uid }
                    .forEach { member -> users.add(User().also { it.setUid(member.key) }) }
            })
            val user = User()
            user.setUid(snapshot.key)
            user.setUserName(snapshot.child("info").child("name").getValue(String::class.java) ?: "")
            user.setBroadcastBool(true)
            user.setBroadcast(broadcast)
            ChatRepository.getInstance().saveObject(user)
            user as Any
        }
}
