/*
 * Tells whether the signed-in user's record still exists under users/<uid>.
 */
package app.user

import android.content.Context
import app.status.UserSession
import app.util.DatabaseRefs
import extensions.TaskAwaiter
import io.reactivex.Single

class UserExistenceChecker(private val context: Context) {
    fun check(): Single<Boolean> = TaskAwaiter.exists(DatabaseRefs.usersRef.child(UserSession.uid))
}
