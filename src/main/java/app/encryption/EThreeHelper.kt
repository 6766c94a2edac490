package app.encryption

import app.status.UserSession
import com.virgilsecurity.android.ethree.interaction.EThree
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/** The E2E key holder (EThree) of a signed-in user, made off the caller's thread. */
object EThreeHelper {

    /** The given user's EThree, made in [scope]. */
    fun create(scope: CoroutineScope, uid: String): Deferred<EThree> = scope.async { EThree(uid) }

    /** The signed-in user's EThree. */
    fun getEThreeAsync(): Deferred<EThree> = CompletableDeferred(EThree(UserSession.uid))
}
