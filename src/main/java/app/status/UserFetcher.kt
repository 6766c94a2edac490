package app.status

import com.devlomi.fireapp.model.realms.User
import io.reactivex.Observable
import io.reactivex.Single

/** Reads several users at users/<uid> at once (StatusManager's seen-by list). */
object UserFetcher {

    /** The users found among the given uids, in their order; a uid with no user is left out. */
    @JvmStatic
    fun fetchUsers(userIds: List<String>): Observable<List<User>> =
        Observable.fromIterable(userIds)
            .concatMapMaybe { uid -> UserSession.fetchUser(uid).toMaybe().onErrorComplete() }
            .toList()
            .toObservable()
}
