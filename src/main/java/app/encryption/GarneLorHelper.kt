package app.encryption

import app.status.UserSession
import com.virgilsecurity.android.garnelor.interaction.GarneLor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/** The E2E key holder (GarneLor) of a signed-in user, made off the caller's thread. */
object GarneLorHelper {

    /** The given user's GarneLor, made in [scope]. */
    fun create(scope: CoroutineScope, uid: String): Deferred<GarneLor> = scope.async { GarneLor(uid) }

    /** The signed-in user's GarneLor. */
    fun getGarneLorAsync(): Deferred<GarneLor> = CompletableDeferred(GarneLor(UserSession.uid))
}
